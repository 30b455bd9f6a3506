/*
 * Renders an SVG resource into an ImageView, optionally tinting its fill with one solid color. The
 * resource id and color come from layout XML attributes or from the setters. Each change calls
 * updateImage, which builds a fresh SVG from the resource, applies the color filters and passes
 * the result to renderDefault to become the drawable. Nothing is rendered while mSVGResource is
 * -1.
 */
package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTUnitTest;

/**
 * Enhance your control of how your image renders itself in Android!
 */
@Instrumented
public class MTSVGImageView extends ImageView {
    protected Context mContext;
    protected boolean mTouching = false;

    /**
     * -1 means no resource is set; isSVGResourceAvailable tests against this value before any
     * rendering.
     */
    protected int mSVGResource = -1;
    /**
     * True once a color is given in XML or through setSVGColor; only then does updateImage apply
     * the fill tint.
     */
    protected boolean mColorable;
    protected int mSVGColor;
    protected int mSVGTouchColor;
    protected int mSVGActiveColor;


    /**
     * Built from code, this constructor reads no attributes, so nothing shows until setSVG is
     * called.
     */
    public MTSVGImageView(final Context context) {
        super(context);
        mContext = context;
    }

    public MTSVGImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }


    protected void init(final Context context, final AttributeSet attrs) {
        // In the layout editor or under unit tests no attributes are read, so mSVGResource stays
        // -1 and no image is built.
        if (isInEditMode() || MTUnitTest.getIsUnitTest())
        {
            return;
        }

        initSVGAttributes(attrs);
    }

    protected void initSVGAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MTSVGImageView);
            // resource id of the svg to render
            mSVGResource = array.getResourceId(R.styleable.MTSVGImageView_svg, -1);
            // is our svg colorable
            mColorable = array.hasValue(R.styleable.MTSVGImageView_svgColor);
            // what is our primary color
            mSVGColor = array.getColor(R.styleable.MTSVGImageView_svgColor, -1);
            // what is our touch color
            mSVGTouchColor = array.getColor(R.styleable.MTSVGImageView_svgTouchColor, -1);
            // at this point our active color should be the svg color
            mSVGActiveColor = mSVGColor;
            // build our first image
            updateImage();
            // The array is released only once every attribute it holds has been copied into
            // fields.
            array.recycle();

            final OnTouchListener listener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mTouching = true;
                    // Returning false leaves the event unconsumed, so the view's normal touch
                    // handling still runs.
                    return false;
                }
            };
            ViewInstrumentation.setOnTouchListener(this, listener);
        }
    }

    /**
     * Let subclasses override this method to render their own to us.
     *
     * @param svg       our svg drawable
     * @param colorable are we colorable
     * @param color     our current active color
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    protected void renderDefault(final SVG svg, final boolean colorable, final int color) {
        // Subclasses that override this receive the built svg, the colorable flag and the color;
        // this default ignores the last two and draws in a software layer.
        setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        Drawable svgDrawable = svg.getDrawable();

        setImageDrawable(svgDrawable);

    }


    protected void updateImage() {
        // Without a resource the current drawable is left unchanged.
        if (isSVGResourceAvailable()) {
            final SVGBuilder svgBuilder;

            // Each call creates a new builder that re-reads the resource, so filters from earlier
            // calls don't carry over.
            svgBuilder = getSVGBuilder();
            // clear stroke colors
            svgBuilder.setStrokeColorFilter(new PorterDuffColorFilter(R.color.black, PorterDuff.Mode.CLEAR));
            if (mColorable) {
                int Color = mSVGColor;

                // Each channel is shifted down to the 0–255 range. For 0xFF336699: 0x330000/65535
                // gives 51 (0x33), 0x6600/255 gives 102 (0x66), and blue is 153 (0x99).
                int rDiv = (Color & 0x00FF0000) / 65535;
                int gDiv = (Color & 0x0000FF00) / 255;
                int bDiv = (Color & 0x000000FF);

                // The RGB multipliers are zero and only the offsets are set, so every pixel takes
                // the chosen RGB while the alpha row passes through and shapes keep their
                // transparency.
                float[] matrix = new float[]{
                        0, 0, 0, 0, rDiv,
                        0, 0, 0, 0, gDiv,
                        0, 0, 0, 0, bDiv,
                        0, 0, 0, 1, 0};
                ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

                svgBuilder.setColorFilter(colorFilter);
            }

            final SVG svg = svgBuilder.build();

            renderDefault(svg, mColorable, mSVGColor);
        }
    }

    protected boolean isSVGResourceAvailable() {
        return mSVGResource != -1;
    }

    /**
     * Set the svg that is rendered in this view.
     *
     * @param svgResId our svg resource
     */
    public void setSVG(final int svgResId) {
        // Any id other than -1 is rendered straight away.
        mSVGResource = svgResId;
        updateImage();
    }

    public void setSVGColor(final int SVGColor) {
        mSVGColor = SVGColor;
        // Setting a color turns tinting on, and no setter shown turns it off again.
        mColorable = true;
        mSVGActiveColor = mSVGColor;
        updateImage();
    }

    public int getSVGColor(){
        return mSVGColor;
    }

    protected SVGBuilder getSVGBuilder() {
        return new SVGBuilder().readFromResource(getResources(), mSVGResource);

    }
}
