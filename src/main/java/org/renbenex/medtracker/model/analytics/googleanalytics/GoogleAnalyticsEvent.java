package org.renbenex.medtracker.model.analytics.googleanalytics;

/**
 * A Google Analytics event: category, action and an optional label.
 */
public class GoogleAnalyticsEvent {

	/** Category of events given by their action alone. */
	public static final String DEFAULT_CATEGORY = "ui_action";

	private final String mCategory;
	private final String mAction;
	private final String mLabel;

	/**
	 * An event of the {@link #DEFAULT_CATEGORY} category.
	 */
	public GoogleAnalyticsEvent(String action) {
		this(DEFAULT_CATEGORY, action, null);
	}

	public GoogleAnalyticsEvent(String category, String action) {
		this(category, action, null);
	}

	public GoogleAnalyticsEvent(String category, String action, String label) {
		mCategory = category;
		mAction = action;
		mLabel = label;
	}

	public String getCategory() {
		return mCategory;
	}

	public String getAction() {
		return mAction;
	}

	public String getLabel() {
		return mLabel;
	}
}
