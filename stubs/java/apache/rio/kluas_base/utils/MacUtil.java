/*
 * Replacement for the maker's kluas_base library: the device's Wi-Fi MAC address as the system
 * gives it to apps.
 */
package apache.rio.kluas_base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacUtil {

    /**
     * What Android 6.0 and later answers to apps that may not read the real address.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * The address of the current Wi-Fi connection from WifiManager; DEFAULT_MAC when there is
     * none or it can't be read.
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }
}
