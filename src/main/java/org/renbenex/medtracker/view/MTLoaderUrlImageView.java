package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.renbenex.medtracker.R;

/**
 * An image view that shows a loading placeholder while the image at its URL downloads, then the
 * image. When the URL changes before a download ends, the late image is dropped.
 */
public class MTLoaderUrlImageView extends ImageView {

    static final MTUrlLoader.Decoder<Bitmap> BITMAP_DECODER = new MTUrlLoader.Decoder<Bitmap>() {
        @Override
        public Bitmap decode(byte[] data) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    };

    private String mURL;

    public MTLoaderUrlImageView(Context context) {
        super(context);
    }

    public MTLoaderUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTLoaderUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null or empty URL clears the image.
     */
    public void setURL(String url) {
        mURL = url;
        if (url == null || url.length() == 0) {
            setImageDrawable(null);
            return;
        }
        setImageResource(R.drawable.image_loading_placeholder);
        MTUrlLoader.load(url, BITMAP_DECODER, new MTUrlLoader.Listener<Bitmap>() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap) {
                if (!loadedUrl.equals(mURL)) {
                    return;
                }
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else {
                    setImageResource(R.drawable.image_load_failed);
                }
            }
        });
    }
}
