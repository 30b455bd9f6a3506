/*
 * Fetches the user's connected devices from the server of the logged-in account's domain and
 * judges whether a device counts as connected. getDeviceList starts a background thread that runs
 * readDeviceList and posts the result to the listener on the main thread. readDeviceList returns
 * null when there is no login or hostname, when the request fails, or when the JSON can't be
 * parsed, so a null list covers all of these cases. isConnected works only from the MTDeviceInfo
 * held by the model.
 */
package org.renbenex.medtracker.device;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.devicemanager.MTDeviceAPIBuilder;
import org.renbenex.medtracker.devicemanager.MTDeviceInfo;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * The devices and services the user has connected, as the server of the account's domain lists
 * them (GET {@value #SUFFIX_DEVICES}, read by MTDeviceAPIBuilder).
 */
public class MTNativeDeviceManager {

    public static final String SUFFIX_DEVICES = "/api/devices";

    public enum MTNativeDeviceConnectedStatus {
        CONNECTED, DISCONNECTED
    }

    private static MTNativeDeviceManager sInstance;

    public static synchronized MTNativeDeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTNativeDeviceManager();
        }
        return sInstance;
    }

    /**
     * Reads the list off the main thread; the listener gets null when there is no logged-in
     * account or the request fails.
     */
    public void getDeviceList(final MTNativeDeviceListListener listener) {
        // Starts a new thread on every call. Two calls made close together send two requests, and
        // each listener gets its own answer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MTNativeDeviceModel> devices = readDeviceList();
                // The result is posted to the main looper so the listener can update views. The
                // listener is called even when the list is null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDevicesReceive(devices);
                    }
                });
            }
        }).start();
    }

    private List<MTNativeDeviceModel> readDeviceList() {
        if (!MTAccountManager.getInstance().isLoggedIn()) {
            return null;
        }
        MTAccount account = MTAccountManager.getInstance().getAccount();
        // Without a domain hostname there is no URL to ask, and the result is null, the same as
        // when the user is logged out.
        if (account == null || account.getDomain() == null || account.getDomain().getHostname() == null) {
            return null;
        }
        try {
            String response = new MTHttpConnection().doRequest(
                    "https://" + account.getDomain().getHostname() + SUFFIX_DEVICES, "GET",
                    MTAccountManager.getInstance().getRequestParams(),
                    MTAccountManager.getInstance().getRequestHeaders(), null);
            // Wraps each device the builder parses out of the response in a model, keeping the
            // builder's order.
            List<MTNativeDeviceModel> devices = new ArrayList<MTNativeDeviceModel>();
            for (MTDeviceInfo info : new MTDeviceAPIBuilder().buildDevicesFromJSON(new JSONObject(response))) {
                devices.add(new MTNativeDeviceModel(info));
            }
            return devices;
        } catch (MHHapiException | JSONException e) {
            MTDebug.log("Device list not read: " + e.getMessage());
            return null;
        }
    }

    /**
     * A device is connected when it is enabled and has a subscription.
     */
    public MTNativeDeviceConnectedStatus isConnected(MTNativeDeviceModel model) {
        MTDeviceInfo info = model.getInfo();
        // A device is connected only when it is not disabled and has a non-empty external id. An
        // enabled device with external id "" is DISCONNECTED, and so is a model with no info.
        if (info != null && !info.disabled && info.externalId != null && info.externalId.length() > 0) {
            return MTNativeDeviceConnectedStatus.CONNECTED;
        }
        return MTNativeDeviceConnectedStatus.DISCONNECTED;
    }
}
