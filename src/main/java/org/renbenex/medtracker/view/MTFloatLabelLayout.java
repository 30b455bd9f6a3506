package org.renbenex.medtracker.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one EditText and shows its hint as a small label above it once the field holds text, so
 * the hint stays readable after the user starts typing.
 */
public class MTFloatLabelLayout extends LinearLayout {

    private TextView mLabel;
    private EditText mEditText;

    public MTFloatLabelLayout(Context context) {
        this(context, null);
    }

    public MTFloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabel.setVisibility(View.INVISIBLE);
        super.addView(mLabel, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The first EditText added (from the layout or by code) becomes the field the label follows.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (mEditText == null && child instanceof EditText) {
            setEditText((EditText) child);
        }
    }

    private void setEditText(EditText editText) {
        mEditText = editText;
        if (TextUtils.isEmpty(mLabel.getText()) && mEditText.getHint() != null) {
            mLabel.setText(mEditText.getHint());
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLabelVisibility();
            }
        });
        updateLabelVisibility();
    }

    private void updateLabelVisibility() {
        // INVISIBLE keeps the label's space so the field does not jump while typing.
        boolean hasText = mEditText != null && !TextUtils.isEmpty(mEditText.getText());
        mLabel.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the label text and the field's own hint.
     */
    public void setHint(String hint) {
        mLabel.setText(hint);
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }
}
