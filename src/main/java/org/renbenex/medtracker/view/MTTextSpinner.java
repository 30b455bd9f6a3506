package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Spinner that can also show a plain text instead of a list choice, for fields that open their
 * own picker (a date, for example) but look like the other spinners of the form.
 */
public class MTTextSpinner extends Spinner {

    public MTTextSpinner(Context context) {
        super(context);
    }

    public MTTextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTTextSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text as the spinner's only entry; an empty text leaves the spinner blank.
     */
    public void setText(String text) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{text == null ? "" : text});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }
}
