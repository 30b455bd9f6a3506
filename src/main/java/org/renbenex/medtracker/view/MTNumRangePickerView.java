/*
 * Abstract stepper that holds an integer kept between min and max, moved up or down by two
 * buttons. init must run after the child views exist, since it finds both buttons by id, wires
 * them to decrement and increment, and draws the first state. Each button press calls the
 * subclass's updateUI and then the listener, if one is set.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public abstract class MTNumRangePickerView extends MTRelativeLayout {

	private MTNumRangePickerListener listener;
	private int currentValue;
	private int min;
	private int max;

	private View mIncrementBtn;
	private View mDecrementBtn;

	public MTNumRangePickerView(Context context) {
		super(context);
	}

	public MTNumRangePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * defaultValue is stored as given, without checking it against min and max.
	 */
	public void init(int leftBtnRes, int rightBtnRes,
			int min, int max, int defaultValue) {
		mDecrementBtn = findViewById(leftBtnRes);
		mIncrementBtn = findViewById(rightBtnRes);

		currentValue = defaultValue;
		this.min = min;
		this.max = max;

		View.OnClickListener decrementListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
            }
        };
		ViewInstrumentation.setOnClickListener(mDecrementBtn,  decrementListener);
		View.OnClickListener incrementListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
            }
        };
		ViewInstrumentation.setOnClickListener(mIncrementBtn,  incrementListener);
		updateUI();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * At the limit the value stays put, but updateUI and the listener still run: with max 3 and
	 * value 3, an increment reports 3 again.
	 */
	public void increment() {
		if (currentValue < max) {
			currentValue++;
		}
		notifyListener();
	}

	private void decrement() {
		if (currentValue > min) {
			currentValue--;
		}
		notifyListener();
	}

	public int getCurrentValue() {
		return currentValue;
	}

	/**
	 * updateUI runs before the listener, so the shown value is already current when the listener
	 * is called.
	 */
	private void notifyListener() {
		updateUI();
		if (listener != null) {
			listener.onNumChanged(currentValue);
		}
	}
	
	public abstract void updateUI();
	

	public interface MTNumRangePickerListener {
		void onNumChanged(int num);
	}

	public void setListener(MTNumRangePickerListener listener) {
		this.listener = listener;
	}
}
