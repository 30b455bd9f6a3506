/*
 * A dashboard card whose top part is filled from a Builder and whose bottom part is handled by a
 * controller chosen by field id. Builder collects the field id, texts, icon name and two click
 * listeners. build gets the controller from MTLogMoreWidgetControllerFactory, constructs the
 * widget with the builder's values, then passes the widget to the controller with setView. Each
 * time the widget is attached to a window it asks the controller to refreshBottom, so creating it
 * through build links the controller to the view before that first refresh.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public class MTLogMoreDashboardWidget extends MTRelativeLayout
{

    protected ImageView mImageView;
    protected TextView mTitle;
    protected TextView mDescription;
    protected TextView mNoAppMsg;
    protected RelativeLayout mMealModuleAction;

    /**
     * Views of the bottom logging area. This class only looks them up and sets mBottomTitle; they
     * are protected so subclasses and classes in this package can reach them.
     */
    protected TextView mBottomTitle;
    protected TextView mBottomDesc;
    protected TextView mBottomStatusMessage;
    protected View dataContainer;
    protected TextView mDoneMessage;
    protected MTSVGImageView mCheckImg;
    protected RelativeLayout mBottomLoggingContainer;

    Context mContext;


    private String fieldId;

    /**
     * Must be non-null, since onAttachedToWindow calls it without a check.
     */
    private MTLogMoreWidgetController mController;

    public MTLogMoreDashboardWidget(Context context, Builder builder,
                                    MTLogMoreWidgetController controller)
    {
        super(context);
        mContext = context;
        this.fieldId = builder.fieldId;
        this.mController = controller;

        init(builder);
    }


    /**
     * init finds its child views by ids that must exist in this layout, and each lookup is cast
     * straight to its view type.
     */
    @Override
    public int getLayoutResourceId()
    {
        return R.layout.adherence_widget;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Running on each attach lets the bottom area show data that changed while the widget was
        // detached.
        mController.refreshBottom();
    }

    private void init(Builder builder)
    {
        mImageView = (ImageView) findViewById(R.id.adherence_module_icon);
        mTitle = (TextView) findViewById(R.id.adherence_module_title);
        mDescription = (TextView) findViewById(R.id.adherence_module_description);
        mNoAppMsg = (TextView) findViewById(R.id.adherence_no_action_message);
        mMealModuleAction = (RelativeLayout) findViewById(R.id.adherence_action_container);

        mBottomTitle = (TextView) findViewById(R.id.adherence_left_logging_top_text);
        mBottomDesc = (TextView) findViewById(R.id.adherence_left_logging_bottom_text);
        dataContainer = findViewById(R.id.adherence_left_logging_container);
        mBottomStatusMessage = (TextView) findViewById(R.id.adherence_status_message);
        mDoneMessage = (TextView) findViewById(R.id.adherence_done_message);
        mCheckImg = (MTSVGImageView) findViewById(R.id.adherence_check_img);
        mBottomLoggingContainer = (RelativeLayout) findViewById(R.id.adherence_bottom_container);


        // imageId is a drawable name, which MTViewUtil turns into a PNG resource id; it is not
        // itself an id.
        mImageView.setImageResource(MTViewUtil.getPNGImageIdByName(builder.imageId));
        mTitle.setText(builder.title);
        mDescription.setText(builder.description);
        mNoAppMsg.setText(builder.noAppMsg);

        // Clicks go through ViewInstrumentation so the New Relic agent records them.
        ViewInstrumentation.setOnClickListener(mMealModuleAction, builder.topContainerClickListener);

        ViewInstrumentation.setOnClickListener(mBottomLoggingContainer, builder.bottomContainerClickListener);
        // The bottom title is the only bottom text taken from the builder; the other bottom views
        // keep what the layout gives them here.
        mBottomTitle.setText(builder.bottomTitle);

    }


    /**
     * The constructor takes the four values every card needs. The other values are optional and
     * set through setters that return the builder, so calls can be chained.
     */
    public static class Builder
    {
        public String fieldId;
        public String title;
        public String imageId;
        public String description;
        public String noAppMsg;
        public String bottomTitle;
        public OnClickListener topContainerClickListener;
        public boolean isFirstItem;
        public OnClickListener bottomContainerClickListener;

        public Builder(String fieldId ,String title, String imageId,
                       String description)
        {
            this.fieldId = fieldId;
            this.title = title;
            this.imageId = imageId;
            this.description = description;

        }

        public Builder setNoAppMsg(String noAppMsg)
        {
            this.noAppMsg = noAppMsg;
            return this;
        }

        public Builder setBottomTitle(String bottomTitle)
        {
            this.bottomTitle = bottomTitle;
            return this;
        }

        public Builder setTopContainerOnclickListener(OnClickListener listener)
        {
            this.topContainerClickListener = listener;
            return this;
        }

        public Builder setBottomContainerOnClickListener(OnClickListener listener)
        {
            this.bottomContainerClickListener = listener;
            return this;
        }

        public Builder setFirstItem(boolean isFirstItem)
        {
            this.isFirstItem = isFirstItem;
            return this;
        }

        /**
         * The controller is fetched first because the widget constructor stores it. setView runs
         * after construction because the widget does not exist before then.
         */
        public MTLogMoreDashboardWidget build(Context context)
        {
            MTLogMoreWidgetController controller = MTLogMoreWidgetControllerFactory.getController(fieldId);
            MTLogMoreDashboardWidget view = new MTLogMoreDashboardWidget(context, this , controller);
            controller.setView(view);
            return view;
        }
    }



}
