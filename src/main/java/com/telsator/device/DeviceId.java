package com.telsator.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.telsator.issuecollector.IssueCollector;
import com.telsator.log.CustomObjectsReader;
import com.telsator.util.SdkVersion;

import java.util.UUID;

/**
 * Utility class to find or, in absence, generate the Device Id.
 */
public final class DeviceId {
    /**
     * Static and shared. It is empty until a DeviceId is constructed, and every construction
     * overwrites it.
     */
    private static String deviceId = "";

    /**
     * Constructor, loads the cached device id or resolves and caches a new one.
     *
     * @param context {@link Context}
     */
    public DeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DigiMag",
                Context.MODE_PRIVATE);
        // An empty cached value is treated as not cached.
        deviceId = prefs.getString("device_id", "");
        boolean hasDeviceId = (deviceId.length() != 0);
        // device id not cached in shared preferences
        if (!hasDeviceId) {
            // resolve the device id, might return empty string on error
            String resolvedDeviceId = resolveDeviceId(context);
            hasDeviceId = (resolvedDeviceId.length() != 0);
            // An unresolved id is not stored, so the next construction tries again. A resolved id
            // is reused on all later runs.
            if (hasDeviceId) {
                deviceId = resolvedDeviceId;
                SharedPreferences.Editor prefsEditor = context.getSharedPreferences("DigiMag", Context.MODE_PRIVATE).edit();
                prefsEditor.putString("device_id", deviceId);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Get the device ID.
     *
     * @return device Id
     */
    public static String getDeviceId() {
        CustomObjectsReader.logDebug("DeviceID", "Device ID = [" + deviceId + "]");
        return deviceId;
    }

    /**
     * Get the device ID, Build.SERIAL only exists on Android OS with version >= 9
     *
     * @param context
     *            {@link Context}
     * @return device ID, empty string when none could be resolved
     */
    private static String resolveDeviceId(Context context) {
        String uid = "";
        // Below API level 9 the serial is skipped, and the MAC address is tried instead.
        if (SdkVersion.getSdkVersion() >= 9) {
            uid = Build.SERIAL;
        }
        // use Wifi MAC address instead
        if (uid.length() == 0) {
            // Wifi must be enabled to read the MAC address
            if (ensureWifiEnabled(context)) {
                try {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifiManager.getConnectionInfo();
                    String macAddress = info.getMacAddress();
                    // When getMacAddress returns null, uid stays empty and the UUID fallback is
                    // tried.
                    if (macAddress != null) {
                        uid = macAddress;
                    }
                } catch (Exception e) {
                    CustomObjectsReader.logDebug("DeviceID", "Unable to get wifi device, unable to get MAC address");
                }
            }
        }

        // use a UUID as last resort
        if (uid.length() == 0 && !isAirplaneModeOn(context)
                && IssueCollector.isNetworkAvailable(context)) {
            // A random UUID is used only with airplane mode off and a network available. Otherwise
            // the result is empty and nothing gets cached.
            uid = UUID.randomUUID().toString();
        }

        // return the device id (empty string in case of an error)
        return uid;
    }

    
    /**
     * Checks if the device's Airplane Mode is turned on.
     *
     * @param context {@link Context}
     * @return true when Airplane Mode is on
     */
    private static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, which counts as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Checks if the WiFi is enabled, trying to enable it when it is not.
     *
     * @param context {@link Context}
     * @return true when WiFi is enabled
     */
    private static boolean ensureWifiEnabled(Context context) {
        boolean currentState = false;
        // In airplane mode WiFi is neither checked nor enabled, so the MAC address step is
        // skipped.
        if (!isAirplaneModeOn(context)) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                currentState = wifiManager.isWifiEnabled();
                if (!currentState) {
                    // Turning WiFi on is not reverted afterwards. The state is read again because
                    // the change may not have taken effect yet.
                    wifiManager.setWifiEnabled(true);
                    currentState = wifiManager.isWifiEnabled();
                }
            } catch (Exception e) {
                CustomObjectsReader.logDebug("DeviceID", "Unable to get wifi device, unable to determine WiFi state " + e);
                e.printStackTrace();
            } 
        }
        return currentState;
    }
}
