package org.renbenex.medtracker.devicemanager;

/**
 * A device or service as the server lists it (see MTDeviceAPIBuilder): its source type (name)
 * and id, whether it is disabled, and the external id of its first subscription, if any.
 */
public class MTDeviceInfo {
    public boolean disabled;
    public String sourceType;
    public String sourceId;
    public String externalId;
}
