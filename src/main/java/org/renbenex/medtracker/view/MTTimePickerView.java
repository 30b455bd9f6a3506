/*
 * An abstract compound view that holds one date, kept at local midnight, and shows it on a button.
 * Tapping the date button resets the date to today. The decrement and increment buttons call
 * abstract hooks that subclasses implement. Changes made through setToday and setDate go through
 * notifyListener, which rewrites the label and then reports the new date to the registered
 * listener.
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
public abstract class MTTimePickerView extends MTRelativeLayout {

	private Button mDateBtn;
	protected Calendar date;
    protected MTTimePickerListener listener;
    private View mDecrementBtn;
    private View mIncrementBtn;

    public MTTimePickerView(Context context) {
        super(context);
        init();
    }


    public MTTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
		// Starts at today's local midnight; the label is written at the end of init.
		date = MTDateUtil.getTodayMidnightInLocal();
        mDecrementBtn = findViewById(R.id.btn_decrement_date);
        mIncrementBtn = findViewById(R.id.btn_increment_date);
		mDateBtn = (Button) findViewById(R.id.btn_date);
		final Button finalMDateBtn = mDateBtn;
		final View.OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				setToday();
			}
		};
		ViewInstrumentation.setOnClickListener(finalMDateBtn,  listener);
		final View finalMDecrementBtn = mDecrementBtn;
		final View.OnClickListener listener1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				decrementDate();
			}
		};
		ViewInstrumentation.setOnClickListener(finalMDecrementBtn,  listener1);
		final View finalMIncrementBtn = mIncrementBtn;
		final View.OnClickListener listener2 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				incrementDate();
			}
		};
		ViewInstrumentation.setOnClickListener(finalMIncrementBtn,  listener2);

        updateUI();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void updateUI() {
        // The label text comes from getFormattedDate, which subclasses override.
        mDateBtn.setText(getFormattedDate(date));
    }

	/**
	 * Subclasses move date themselves and must call notifyListener afterwards so the label and
	 * listener follow.
	 */
	protected abstract void decrementDate();

	protected abstract void incrementDate();

	private void setToday() {
		date = MTDateUtil.getTodayMidnightInLocal();
		notifyListener();
	}

	public Calendar getDate() {
		return date;
	}

    public void setDate(Calendar date) {
        // A null argument keeps the current date but still refreshes the label and notifies the
        // listener.
        if(date != null)
            this.date = MTDateUtil.getLocalMidnight(date);
        notifyListener();
    }

	protected void notifyListener() {
        // The label is refreshed before the callback runs, so the listener observes the view
        // already showing the new date.
        updateUI();
		if (listener != null) {
			listener.onDateChanged(date);
		}
	}

	/**
	 * Only one listener is held: a new one replaces the old, and null stops notifications.
	 */
	public void setListener(MTTimePickerListener listener) {
		this.listener = listener;
	}

	public String getFormattedDate(Calendar date) {
		// Returns a fixed string unless a subclass overrides it.
		return "Override Me - finish giving me Default Behavior";
	}


	public interface MTTimePickerListener {
		void onDateChanged(Calendar date);
	}
}
