package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * An image view that keeps what it shows (for instance a bundled icon) until the image at its URL
 * has downloaded, then fades the new image in. A failed download leaves the old image. When the
 * URL changes before a download ends, the late image is dropped.
 */
public class MTFadeUrlImageView extends ImageView {

    private static final long FADE_DURATION_MS = 300;

    private String mURL;

    public MTFadeUrlImageView(Context context) {
        super(context);
    }

    public MTFadeUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTFadeUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setURL(String url) {
        mURL = url;
        if (url == null || url.length() == 0) {
            return;
        }
        MTUrlLoader.load(url, MTLoaderUrlImageView.BITMAP_DECODER, new MTUrlLoader.Listener<Bitmap>() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap) {
                if (bitmap == null || !loadedUrl.equals(mURL)) {
                    return;
                }
                setImageBitmap(bitmap);
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(FADE_DURATION_MS);
                startAnimation(fadeIn);
            }
        });
    }
}
