package org.renbenex.medtracker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTGCMNotificationFragment;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTValues;

/**
 * Red badge with the count of unread push notifications. It is hidden while the count is 0, follows
 * MTGCMNotificationManager's updates, and opens the notification list when tapped.
 */
public class MTNotificationIndicatorView extends TextView implements MTGCMNotificationManager.NotificationListener {

    public MTNotificationIndicatorView(Context context) {
        super(context);
        init();
    }

    public MTNotificationIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(MTValues.getColor(R.color.notification_indicator_color));
        setBackgroundDrawable(badge);
        if (isInEditMode()) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof MTBaseActivity) {
                    MTNavigation.navigateToFragment((MTBaseActivity) getContext(), new MTGCMNotificationFragment(), MTValues.getString(R.string.Reminder_Notifications), false);
                }
            }
        });
        refreshCount();
    }

    /** The badge follows the count only while it is on screen. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MTGCMNotificationManager.getInstance().registerNotificationListener(this);
        refreshCount();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MTGCMNotificationManager.getInstance().unregisterNotificationListener(this);
    }

    @Override
    public void notifyNotificationUpdated() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshCount();
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshCount();
                }
            });
        }
    }

    private void refreshCount() {
        MTGCMNotificationManager manager = MTGCMNotificationManager.getInstance();
        // With the notification feature off the badge stays hidden.
        if (MTFeatureFlagsManager.getInstance().getFlagForNotification() && manager.getNotificationCount() > 0) {
            setText(manager.getNotificationCountInString());
            setVisibility(VISIBLE);
        } else {
            setText("");
            setVisibility(GONE);
        }
    }
}
