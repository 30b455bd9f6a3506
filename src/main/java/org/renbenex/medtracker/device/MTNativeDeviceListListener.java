package org.renbenex.medtracker.device;

import java.util.List;

/**
 * Receives the user's device list on the main thread; null when it could not be read.
 */
public interface MTNativeDeviceListListener {
    void onDevicesReceive(List<MTNativeDeviceModel> deviceList);
}
