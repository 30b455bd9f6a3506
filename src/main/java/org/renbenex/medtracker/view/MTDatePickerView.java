/*
 * Abstract day picker in which a date button resets to today and two arrow buttons move the date
 * one day back or forward. Each change, including setDate, goes through notifyListener.
 * notifyListener first refreshes the button text through updateUI, then reports the Calendar to
 * the registered MTDatePickerListener. Subclasses override getFormattedDate to choose how the date
 * is shown.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.Calendar;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public abstract class MTDatePickerView extends MTRelativeLayout {
    private View mIncrementBtn;
    private View mDecrementBtn;
    private Button mDateBtn;
    private MTDatePickerListener listener;

    /**
     * getDate returns this same instance and the listener receives it too, so changing it from
     * outside alters the picker's date without refreshing the text.
     */
    protected Calendar date;

    public MTDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MTDatePickerView(Context context) {
        super(context);
        init();
    }

    /**
     * This runs inside the constructor after the superclass constructor returns. The three child
     * views must already exist by then, or findViewById returns null and the listener setup
     * throws.
     */
    private void init() {
        date = MTDateUtil.getTodayMidnightInLocal();

        mDecrementBtn = findViewById(R.id.btn_decrement_date);
        mIncrementBtn = findViewById(R.id.btn_increment_date);
        mDateBtn = (Button) findViewById(R.id.btn_date);
        mDateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setToday();
            }
        });
        mDecrementBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                decrementDate();
            }
        });
        mIncrementBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                incrementDate();
            }
        });

        // updateUI runs during construction, before any subclass fields are initialized, so an
        // override of getFormattedDate cannot rely on them here.
        updateUI();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void updateUI() {
        this.mDateBtn.setText(getFormattedDate(this.date));
    }

    private void incrementDate() {
        // Calendar.add carries over the month and year: Jan 31 plus one day is Feb 1, and the day
        // after Dec 31 is Jan 1 of the next year.
        date.add(Calendar.DAY_OF_MONTH, 1);
        notifyListener();
    }

    private void decrementDate() {
        date.add(Calendar.DAY_OF_MONTH, -1);
        notifyListener();
    }

    private void setToday() {
        date = MTDateUtil.getTodayMidnightInLocal();
        notifyListener();
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        // A null date keeps the current value, but the text is still refreshed and the listener
        // still notified.
        if (date != null) {
            this.date = MTDateUtil.getLocalMidnight(date);
        }
        notifyListener();
    }

    private void notifyListener() {
        updateUI();
        if (listener != null) {
            listener.onDateChanged(date);
        }
    }

    public void setListener(MTDatePickerListener listener) {
        this.listener = listener;
    }

    public String getFormattedDate(Calendar date) {
        return "Override Me - finish giving me Default Behavior";
    }

    public interface MTDatePickerListener {
        void onDateChanged(Calendar date);
    }

}
