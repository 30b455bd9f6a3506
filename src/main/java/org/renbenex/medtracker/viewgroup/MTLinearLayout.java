package org.renbenex.medtracker.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Base view that inflates the layout named by getLayoutResourceId() into itself when it is
 * constructed, before subclass field initializers run, and keeps the AttributeSet it was built
 * with so subclasses can read their styleable attributes.
 */
public abstract class MTLinearLayout extends LinearLayout {
	protected AttributeSet mAttrs;

	public MTLinearLayout(Context context) {
		super(context);
		inflateLayout(context);
	}

	public MTLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttrs = attrs;
		inflateLayout(context);
	}

	public MTLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mAttrs = attrs;
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		int layoutId = getLayoutResourceId();
		if (layoutId > 0) {
			LayoutInflater.from(context).inflate(layoutId, this, true);
		}
	}

	/**
	 * The layout inflated into this view.
	 */
	public abstract int getLayoutResourceId();

	/**
	 * The string attribute at index of the styleable, or null when it is not set or the view was
	 * built in code.
	 */
	protected String getString(int index, int[] styleable) {
		if (mAttrs == null) {
			return null;
		}
		TypedArray a = getContext().obtainStyledAttributes(mAttrs, styleable);
		try {
			return a.getString(index);
		} finally {
			a.recycle();
		}
	}

	/**
	 * The boolean attribute at index of the styleable, false when it is not set.
	 */
	protected boolean getBoolean(int index, int[] styleable) {
		if (mAttrs == null) {
			return false;
		}
		TypedArray a = getContext().obtainStyledAttributes(mAttrs, styleable);
		try {
			return a.getBoolean(index, false);
		} finally {
			a.recycle();
		}
	}

	/**
	 * The resource id at index of the styleable, -1 when it is not set.
	 */
	protected int getResourceId(int index, int[] styleable) {
		if (mAttrs == null) {
			return -1;
		}
		TypedArray a = getContext().obtainStyledAttributes(mAttrs, styleable);
		try {
			return a.getResourceId(index, -1);
		} finally {
			a.recycle();
		}
	}
}
