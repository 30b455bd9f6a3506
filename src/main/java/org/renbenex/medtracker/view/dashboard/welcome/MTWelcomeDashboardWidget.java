/*
 * Shows a dismissible welcome card on the dashboard, driven by a model that is created each time
 * the view is attached to a window. On attach the view builds the model, wires the got-it button
 * to it, and then tells the model it has attached. The model answers through renderViewModel,
 * which either sets the visibility directly or collapses the card with an animation.
 */
package org.renbenex.medtracker.view.dashboard.welcome;

import android.content.Context;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public class MTWelcomeDashboardWidget extends MTRelativeLayout implements MTWelcomeDashboardWidgetModel.MTWelcomeDashboardWidgetView
{
    protected MTWelcomeDashboardWidgetModel mModel;

    public MTWelcomeDashboardWidget(Context context)
    {
        super(context);
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.module_welcome_widet;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A new model is made on every attach, so nothing held by a model from an earlier attach
        // carries over.
        mModel = new MTWelcomeDashboardWidgetModel(this);
        init();
        mModel.viewDidAttach();
    }

    protected void init()
    {
        findViewById(R.id.btn_got_it).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mModel is read when the click happens, so the tap always reaches the model from
                // the latest attach.
                mModel.didClickGotIt();
            }
        });
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    public void renderViewModel(MTWelcomeDashboardWidgetModel.MTWelcomeDashboardWidgetViewModel viewModel)
    {
        if(viewModel.getAnimated()) {
            setVisibility_Animated(viewModel.getIsVisible());
        } else {
            setVisibility_NotAnimated(viewModel.getIsVisible());
        }
    }

    protected void setVisibility_NotAnimated(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setVisibility_Animated(boolean visible) {
        // Only hiding is animated; a request to show the card on this path leaves the view as it
        // is.
        if(!visible) {
            MTViewUtil.collapse(this, null);
        }
    }
}
