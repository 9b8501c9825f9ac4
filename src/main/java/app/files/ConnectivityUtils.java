/*
 * Answers two network questions through the ConnectivityManager: whether any network is connected
 * and whether the active one is Wi-Fi. Both answer false when the service is unavailable.
 */
package app.files;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public abstract class ConnectivityUtils {

    public static boolean isNetworkAvailable(Context context) {
        boolean available;
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            Log.d("NetworkCheck", "isNetworkAvailable: No");
            available = false;
        } else {
            // Checks every known network, not just the active one, and returns true at the first
            // one in CONNECTED state, after logging its type name.
            android.net.NetworkInfo[] nets = mgr.getAllNetworkInfo();
            if (nets != null) {
                for (int i = 0; i < nets.length; i++) {
                    if (nets[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.d("NetworkCheck", nets[i].getTypeName() + " - isNetworkAvailable: Yes");
                        return true;
                    }
                }
            }
            available = false;
        }
        return available;
    }

    /**
     * True when the active network is connected over Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr == null ? null : mgr.getActiveNetworkInfo();
        // A null active network, as when offline, gives false before isConnected is called.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
