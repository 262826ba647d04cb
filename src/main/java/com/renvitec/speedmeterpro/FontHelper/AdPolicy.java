package com.renvitec.speedmeterpro.FontHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check and the stored switches of the settings screen, all in one preferences file.
 */
public class AdPolicy {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("AdPolicy", Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * A switch that was never set reads as on.
     */
    public static boolean isEnabled(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void setEnabled(Context context, String key, boolean enabled) {
        prefs(context).edit().putBoolean(key, enabled).apply();
    }

    public static boolean wasPermissionAsked(Context context, String permission) {
        return prefs(context).getBoolean("asked_" + permission, false);
    }

    public static void setPermissionAsked(Context context, String permission, boolean asked) {
        prefs(context).edit().putBoolean("asked_" + permission, asked).apply();
    }

    /**
     * Ads are loaded only with a network, as the home screen does before loading its ads.
     */
    public static boolean shouldShowAds(Context context) {
        return isNetworkAvailable(context);
    }
}
