/*
 * Classifies the active network as Wi-Fi, mobile or none and maps that class to a status string.
 */
package com.renvitec.speedmeterpro.traffic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionType {

    /**
     * With no active network, or an active network of any other type, result keeps its initial
     * value, so both cases read as none.
     */
    private static int getConnectionType(Context context) {
        int result = NONE_TYPE; // Returns connection type. 0: none; 1: wifi; 2: mobile data
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) return result;
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            result = WIFI_TYPE;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            result = MOBILE_TYPE;
        }
        return result;
    }

    /**
     * Maps code 1 to wifi_enabled, 2 to mobile_enabled and 0 to no_connection.
     */
    public static String describeConnection(Context context) {
        String connectivityStatus;

        int conn = getConnectionType(context);

        if (conn == WIFI_TYPE) {

            connectivityStatus = "wifi_enabled";

        } else if (conn == MOBILE_TYPE) {

            connectivityStatus = "mobile_enabled";

        } else if (conn == NONE_TYPE) {

            connectivityStatus = "no_connection";

        } else {

            connectivityStatus = null;
        }

        return connectivityStatus;

    }

    private static int WIFI_TYPE = 1;
    private static int MOBILE_TYPE = 2;
    private static int NONE_TYPE = 0;
}
