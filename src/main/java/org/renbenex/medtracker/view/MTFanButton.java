package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Round "+" button at the bottom of its parent. A tap fans the subclass's items out in an arc above
 * it and dims the screen behind; a tap on an item closes the fan and runs the item's action, a tap
 * on the dim or the button closes it.
 */
public abstract class MTFanButton extends RelativeLayout {

    /**
     * One entry of the fan: its label, its image and what a tap on it does.
     */
    public interface MTFanItem {
        String getTitle();

        int getImageResource();

        OnClickListener getOnClickListener();
    }

    public static class MTBaseFanItem implements MTFanItem {
        private final String mTitle;
        private final int mImageResource;
        private final OnClickListener mOnClickListener;

        public MTBaseFanItem(String title, int imageResource, OnClickListener onClickListener) {
            mTitle = title;
            mImageResource = imageResource;
            mOnClickListener = onClickListener;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public int getImageResource() {
            return mImageResource;
        }

        @Override
        public OnClickListener getOnClickListener() {
            return mOnClickListener;
        }
    }

    private static final int MAIN_BUTTON_DP = 56;
    private static final int ITEM_BUTTON_DP = 44;
    private static final int FAN_RADIUS_DP = 120;
    private static final int BOTTOM_MARGIN_DP = 12;
    private static final long ANIMATION_DURATION = 200L;

    /** Translucent cover added to the parent behind the button while the fan is open. */
    protected View dimView;

    private ImageView mMainButton;
    private final List<View> mItemViews = new ArrayList<View>();
    private boolean mOpen = false;
    private final boolean mPlacedByCode;

    public MTFanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlacedByCode = attrs == null;
        init();
    }

    public MTFanButton(Context context) {
        super(context);
        mPlacedByCode = true;
        init();
    }

    public abstract int getMainBtnResourceID();

    public abstract List<MTFanItem> getFanItems();

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private void init() {
        setClipChildren(false);
        mMainButton = new ImageView(getContext());
        mMainButton.setImageResource(getMainBtnResourceID());
        mMainButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(dp(MAIN_BUTTON_DP), dp(MAIN_BUTTON_DP));
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = dp(BOTTOM_MARGIN_DP);
        mMainButton.setLayoutParams(params);
        mMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpen) {
                    close();
                } else {
                    open();
                }
            }
        });
        addView(mMainButton);
    }

    /**
     * Views added to the parent later (e.g. the fragment shown in the same frame) would cover the
     * button, so after each layout it moves itself back on top.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mKeepOnTop = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            ViewParent parent = getParent();
            if (getVisibility() == VISIBLE && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                if (group.getChildAt(group.getChildCount() - 1) != MTFanButton.this) {
                    bringToFront();
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mKeepOnTop);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mKeepOnTop);
        // Added from code without layout params, the button places itself along the bottom of
        // its parent, tall enough for the opened fan. Layout params from XML are kept.
        if (mPlacedByCode) {
            int height = dp(BOTTOM_MARGIN_DP + MAIN_BUTTON_DP + FAN_RADIUS_DP + ITEM_BUTTON_DP + 24);
            if (getParent() instanceof RelativeLayout) {
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                params.addRule(ALIGN_PARENT_BOTTOM);
                setLayoutParams(params);
            } else if (getParent() instanceof FrameLayout) {
                setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (mOpen) {
            close();
        }
        setVisibility(GONE);
    }

    private View buildItemView(final MTFanItem item) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView image = new ImageView(getContext());
        image.setImageResource(item.getImageResource());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        itemView.addView(image, new LinearLayout.LayoutParams(dp(ITEM_BUTTON_DP), dp(ITEM_BUTTON_DP)));

        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        itemView.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (item.getOnClickListener() != null) {
                    item.getOnClickListener().onClick(v);
                }
            }
        });

        LayoutParams params = new LayoutParams(dp(ITEM_BUTTON_DP * 2), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = dp(BOTTOM_MARGIN_DP);
        itemView.setLayoutParams(params);
        return itemView;
    }

    /**
     * Builds the items afresh (their set can depend on settings), spreads them over a half circle
     * above the button, from left to right, and dims the parent behind the button.
     */
    public void open() {
        if (mOpen) {
            return;
        }
        mOpen = true;
        addDimView();

        for (View old : mItemViews) {
            removeView(old);
        }
        mItemViews.clear();

        List<MTFanItem> items = getFanItems();
        int count = items.size();
        float radius = dp(FAN_RADIUS_DP);
        for (int i = 0; i < count; i++) {
            View itemView = buildItemView(items.get(i));
            addView(itemView, 0);
            mItemViews.add(itemView);
            double angle = count == 1 ? Math.PI / 2 : Math.PI - Math.PI * i / (count - 1);
            float x = (float) (radius * Math.cos(angle));
            float y = (float) (-radius * Math.sin(angle));
            itemView.setAlpha(0f);
            itemView.animate().translationX(x).translationY(y).alpha(1f).setDuration(ANIMATION_DURATION).start();
        }
        mMainButton.animate().rotation(45f).setDuration(ANIMATION_DURATION).start();
    }

    public void close() {
        if (!mOpen) {
            return;
        }
        mOpen = false;
        for (View itemView : mItemViews) {
            removeView(itemView);
        }
        mItemViews.clear();
        mMainButton.animate().rotation(0f).setDuration(ANIMATION_DURATION).start();
        resetDimViewIfNeeded();
    }

    private void addDimView() {
        ViewParent parent = getParent();
        if (!(parent instanceof ViewGroup) || dimView != null) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(0xB3, 0, 0, 0));
        dimView.setClickable(true);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Added just below this button, so the fan stays on top.
        group.addView(dimView, group.indexOfChild(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the dim cover away again. Subclasses may also bring the button back to the front of
     * views added since.
     */
    protected void resetDimViewIfNeeded() {
        if (dimView != null) {
            ViewParent parent = dimView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(dimView);
            }
            dimView = null;
        }
    }
}
