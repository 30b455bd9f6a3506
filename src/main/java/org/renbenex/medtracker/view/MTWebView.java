package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells a callback which way the page scrolls.
 */
public class MTWebView extends WebView {

    public interface OnScrollChangedCallback {
        /**
         * @param isScrollingUp true when the content moves back towards its top
         */
        void onScroll(boolean isScrollingUp);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public MTWebView(Context context) {
        super(context);
    }

    public MTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null && t != oldt) {
            mOnScrollChangedCallback.onScroll(t < oldt);
        }
    }
}
