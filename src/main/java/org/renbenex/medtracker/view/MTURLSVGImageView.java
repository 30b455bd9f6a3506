package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.larvalabs.svgandroid.SVGBuilder;

/**
 * An MTSVGImageView whose SVG comes from a URL instead of a raw resource. The downloaded SVG is
 * drawn with the same colouring as a resource SVG.
 */
public class MTURLSVGImageView extends MTSVGImageView {

    private static final MTUrlLoader.Decoder<String> SVG_DECODER = new MTUrlLoader.Decoder<String>() {
        @Override
        public String decode(byte[] data) {
            String svg = new String(data, java.nio.charset.Charset.forName("UTF-8"));
            try {
                // Parsed once here, off the main thread, so a broken SVG is never handed to the view.
                new SVGBuilder().readFromString(svg).build();
                return svg;
            } catch (Exception e) {
                return null;
            }
        }
    };

    private String mURL;
    private String mSVGString;

    public MTURLSVGImageView(Context context) {
        super(context);
    }

    public MTURLSVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setURL(String url) {
        mURL = url;
        mSVGString = null;
        setImageDrawable(null);
        updateImage();
        if (url == null || url.length() == 0) {
            return;
        }
        MTUrlLoader.load(url, SVG_DECODER, new MTUrlLoader.Listener<String>() {
            @Override
            public void onLoaded(String loadedUrl, String svg) {
                if (svg == null || !loadedUrl.equals(mURL)) {
                    return;
                }
                mSVGString = svg;
                updateImage();
            }
        });
    }

    @Override
    protected boolean isSVGResourceAvailable() {
        return mSVGString != null || super.isSVGResourceAvailable();
    }

    @Override
    protected SVGBuilder getSVGBuilder() {
        if (mSVGString != null) {
            return new SVGBuilder().readFromString(mSVGString);
        }
        return super.getSVGBuilder();
    }
}
