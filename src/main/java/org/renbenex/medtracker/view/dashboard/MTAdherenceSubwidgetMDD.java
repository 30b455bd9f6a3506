/*
 * Shows a dashboard prompt for the diet diary app, with texts that depend on whether the app is
 * installed and whether it has logged data. init sets the not-installed texts and checks the
 * package once. When the app is installed, it queries all health data for the "Meal" field plus
 * every field key of the "Exercises" definition over the whole time range. updateWidgetTexts picks
 * texts from the two flags, and the query listener sets haveMDDData and refreshes when any record
 * comes back. A tap opens the app through MTNavigation.
 */
package org.renbenex.medtracker.view.dashboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

@Instrumented
public class MTAdherenceSubwidgetMDD extends MTAdherenceSubwidget
{

    protected String mAppPackage;

    /**
     * Boxed flags that updateWidgetTexts unboxes; init assigns both before its first call.
     */
    private Boolean haveMDDInstalled;
    private Boolean haveMDDData;

    public MTAdherenceSubwidgetMDD(Context context)
    {
        super(context);
        init(context);
    }

    public MTAdherenceSubwidgetMDD(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {

        setIconSVG(R.raw.icn_mdd);
        setLinkText(MTValues.getString(R.string.Android_Category_GET_THE_APP));
        setTitleText(MTValues.getString(R.string.Android_Category_Achieve_meal_goals_with_My_Diet_Diary));

        mAppPackage = MTValues.getMDDPackageName();

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mddSubWidgetOnClick(view);
            }
        };

        ViewInstrumentation.setOnClickListener(this , clickListener);

        // Checked only here, so installing or removing the app later does not change the texts of
        // an existing widget.
        haveMDDInstalled = MTAuthRouter.isPackageExisted(mAppPackage);
        haveMDDData = false;
        if (haveMDDInstalled)
        {
            List<String> MDDDataFieldIds = new ArrayList<String>();

            MDDDataFieldIds.add("Meal");
            MDDDataFieldIds.addAll(MHDataDefManager.getInstance().getFieldKeys("Exercises"));

            final MTAdherenceSubwidgetMDD mdd = this;
            // The range from MTDateUtil's beginning of time to its end of time means any record
            // ever logged counts.
            MTQuery.getAllHealthData(MDDDataFieldIds, MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(), new MTQuery.MTHealthDataListListener()
            {
                @Override
                public void onHealtHData(List<MTHealthData> healthDataList, boolean isSync)
                {
                    // An empty result needs no refresh, because haveMDDData is already false and
                    // the texts set below match it. The isSync flag is not read.
                    if (healthDataList.size() > 0)
                    {
                        haveMDDData = true;
                        mdd.updateWidgetTexts();
                    }
                }
            });
        }
        updateWidgetTexts();

    }

    public void mddSubWidgetOnClick(View view)
    {
        Activity activity = (Activity) getContext();
        MTNavigation.navigateApp(activity, MTValues.getMDDPackageName());
    }

    public void updateWidgetTexts()
    {
        // There are three states. Not installed shows the get-the-app texts. Installed without
        // data shows the track-your-food title, and installed with data shows the keep-tracking
        // title. Both installed states use the log-your-meals link.
        if (haveMDDInstalled)
        {
            setLinkText(MTValues.getString(R.string.Android_Category_LOG_YOUR_MEALS));

            if (haveMDDData)
            {
                setTitleText(MTValues.getString(R.string.Android_Category_Youre_on_your_way_Keep_tracking));
            }
            else
            {
                setTitleText(MTValues.getString(R.string.Android_Category_Lets_do_this_Track_your_food_amp_exercise));
            }
        }
        else
        {
            setTitleText(MTValues.getString(R.string.Android_Category_Achieve_meal_goals_with_My_Diet_Diary));
            setLinkText(MTValues.getString(R.string.Android_Category_GET_THE_APP));
        }
    }
}
