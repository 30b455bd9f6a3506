/*
 * Row view whose layout comes from getLayoutResourceId. Each constructor finds the icon, title and
 * link views by id once and keeps them in protected fields for subclasses. The public setters only
 * forward an SVG resource or a text to those views, so they work only after construction has
 * finished.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * Row of the adherence dashboard widget: an icon, a title and a link-styled action text. Subclasses
 * pick the texts and what a tap does.
 */
public class MTAdherenceSubwidget extends MTRelativeLayout
{

    protected MTSVGImageView mIcon;
    protected TextView mTitleText;
    protected TextView mLinkText;

    public MTAdherenceSubwidget(Context context)
    {
        super(context);
        bindViews();
    }

    public MTAdherenceSubwidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        bindViews();
    }

    /**
     * Runs after the superclass constructor, so the row's child views must already exist by then;
     * an id that is not found leaves its field null, and the matching setter then throws.
     */
    private void bindViews()
    {
        mIcon = (MTSVGImageView) findViewById(R.id.adherence_subwidget_icon);
        mTitleText = (TextView) findViewById(R.id.adherence_subwidget_title);
        mLinkText = (TextView) findViewById(R.id.adherence_subwidget_link);
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.adherence_subwidget;
    }

    public void setIconSVG(int svgResId)
    {
        mIcon.setSVG(svgResId);
    }

    public void setTitleText(String text)
    {
        mTitleText.setText(text);
    }

    public void setLinkText(String text)
    {
        mLinkText.setText(text);
    }
}
