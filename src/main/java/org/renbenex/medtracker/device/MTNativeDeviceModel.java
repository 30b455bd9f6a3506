package org.renbenex.medtracker.device;

import org.renbenex.medtracker.devicemanager.MTDeviceInfo;

/**
 * A device of the user's device list.
 */
public class MTNativeDeviceModel {

    private final MTDeviceInfo mInfo;

    public MTNativeDeviceModel(MTDeviceInfo info) {
        mInfo = info;
    }

    public MTDeviceInfo getInfo() {
        return mInfo;
    }
}
