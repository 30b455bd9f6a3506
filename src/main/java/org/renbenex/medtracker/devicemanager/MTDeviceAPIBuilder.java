/*
 * Turns a device-list JSON response into MTDeviceInfo objects. Entries are parsed only when
 * "status_code" is 0. Each element of the "data" array becomes one device. A JSONException is
 * logged, and the devices parsed before it are still returned.
 */
package org.renbenex.medtracker.devicemanager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTDeviceAPIBuilder {
	
	public List<MTDeviceInfo> buildDevicesFromJSON(JSONObject json){
		List<MTDeviceInfo> devices = new ArrayList<MTDeviceInfo>();
		
		try {
			// ensure valid status code before proceeding
			int status = json.optInt("status_code", -1);
			
			if (status == 0) {
				JSONArray results = json.getJSONArray("data");

				if(results != null && results.length() > 0){
					for (int i = 0; i < results.length(); i++){
						JSONObject deviceItem = results.getJSONObject(i);
						MTDeviceInfo deviceInfo = buildDeviceFromJSON(deviceItem);					
						devices.add(deviceInfo);
					}						
				}
			}
		} catch (JSONException e) {
			MTDebug.log("Error parsing JSON Devices from: " + json.toString());
		}

		return devices;
	}


    protected MTDeviceInfo buildDeviceFromJSON(JSONObject jsonDevice) throws JSONException{
        MTDeviceInfo deviceInfo = new MTDeviceInfo();

		// The opt getters fall back to false or an empty string when a field is absent.
		deviceInfo.disabled = jsonDevice.optBoolean("disabled");
        deviceInfo.sourceType= jsonDevice.optString("name");
        deviceInfo.sourceId = jsonDevice.optString("id");

        // A missing "subscriptions" array throws and aborts the whole list build.
        JSONArray subscriptions = jsonDevice.getJSONArray("subscriptions");

        if(subscriptions != null && subscriptions.length() > 0){
            // Only the first subscription's external_id is read; an empty array leaves externalId
            // unset.
            deviceInfo.externalId = subscriptions.getJSONObject(0).optString("external_id");
        }
		
		return deviceInfo;
	} 

}
