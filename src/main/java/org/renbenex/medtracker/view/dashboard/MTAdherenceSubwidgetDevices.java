/*
 * Shows a dashboard prompt about device syncing and opens device management when tapped. init sets
 * the not-connected texts and registers the click handler. It then clears haveDevice, asks
 * MTNativeDeviceManager for the device list through a listener, and calls updateWidgetTexts at
 * once. When the list arrives, the listener sets haveDevice if any device reports CONNECTED and
 * calls updateWidgetTexts again. The texts switch to the syncing pair when a device is connected
 * or the step counter preference is enabled.
 */
package org.renbenex.medtracker.view.dashboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.device.MTNativeDeviceListListener;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

@Instrumented
public class MTAdherenceSubwidgetDevices extends MTAdherenceSubwidget
{

    /**
     * Boxed Boolean that updateWidgetTexts unboxes, so it must hold a value before the first
     * update; a null here would throw NullPointerException.
     */
    private Boolean haveDevice;

    public MTAdherenceSubwidgetDevices(Context context)
    {
        super(context);
        init(context);
    }

    public MTAdherenceSubwidgetDevices(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {

        setIconSVG(R.raw.icn_devices);
        setTitleText(MTValues.getString(R.string.Android_Category_Sync_your_health_data));
        setLinkText(MTValues.getString(R.string.Android_Category_Connect_Device));

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                devicesSubWidgetOnClick(view);
            }
        };

        // The click listener is registered through ViewInstrumentation so the New Relic agent sees
        // clicks.
        ViewInstrumentation.setOnClickListener(this, clickListener);
        // Cleared before the device request and before the first updateWidgetTexts call, both of
        // which read it.
        haveDevice = false;
        final MTAdherenceSubwidgetDevices devices = this;
        MTNativeDeviceManager.getInstance().getDeviceList(new MTNativeDeviceListListener()
        {
            @Override
            public void onDevicesReceive(List<MTNativeDeviceModel> deviceList)
            {
                // A null list is treated like an empty one and haveDevice stays false. The loop
                // stops at the first connected device, so one is enough.
                if (deviceList != null)
                {
                    for (MTNativeDeviceModel model : deviceList)
                    {
                        if (MTNativeDeviceManager.getInstance().isConnected(model) == MTNativeDeviceManager.MTNativeDeviceConnectedStatus.CONNECTED)
                        {
                            haveDevice = true;
                            break;
                        }
                    }
                }
                devices.updateWidgetTexts();
            }
        });
        // Shows texts for the current state right away instead of waiting for the listener.
        updateWidgetTexts();


    }

    public void devicesSubWidgetOnClick(View view)
    {
        // The widget must be created with an Activity as its context, or this cast throws
        // ClassCastException.
        Activity activity = (Activity) getContext();
        MTNavigation.showManageDevice(activity);
    }

    public void updateWidgetTexts()
    {
        // With the step counter enabled, the syncing texts show even when no device is connected.
        if (haveDevice || MTPreferenceUtil.isStepCounterEnable())
        {
            setTitleText(MTValues.getString(R.string.Android_Category_Connected_Your_device_is_syncing));
            setLinkText(MTValues.getString(R.string.Android_Category_ADD_ANOTHER));

        }
        else
        {
            setTitleText(MTValues.getString(R.string.Android_Category_Sync_your_health_data));
            setLinkText(MTValues.getString(R.string.Android_Category_Connect_Device));
        }
    }
}
