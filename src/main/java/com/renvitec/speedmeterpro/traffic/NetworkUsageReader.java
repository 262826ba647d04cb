/*
 * Reads this device's Wi-Fi and mobile byte counts for one time window from the system
 * network-stats service. Each instance captures its window at construction. Every getter makes a
 * fresh summary query for one network type, taking the subscriber argument from subscriberIdFor,
 * and returns received, sent or combined bytes. A RemoteException from the service becomes -1, so
 * callers get a sentinel value instead of an exception.
 */
package com.renvitec.speedmeterpro.traffic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Locale;

public class NetworkUsageReader {

    private NetworkStatsManager statsManager;
    private Context context;
    private long startTime, endTime;

    /**
     * The window cannot change afterwards, so a later end time needs a new instance.
     */
    public NetworkUsageReader(NetworkStatsManager statsManager, Context context, long startTime, long endTime) {
        this.statsManager = statsManager;
        this.context = context;
        this.startTime = startTime;
        this.endTime =endTime;
    }

    /**
     * Mobile queries are scoped by subscriber ID, and Wi-Fi gets an empty string. Before Android
     * 10 the SIM's ID is read from TelephonyManager. From Android 10 on, ordinary apps cannot read
     * it, and without phone-state permission it may not be read, so null is passed instead. The
     * toast is posted to the main thread, as the service queries from its worker thread.
     */
    @SuppressLint("HardwareIds")
    private String subscriberIdFor(int networkType) {
        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The permission check runs before the version check. Without the permission, mobile
            // queries pass null on any version, and each such query posts another toast.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "You don't have READ_PHONE_STATE permission", Toast.LENGTH_SHORT).show());
                return null;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return telephonyManager.getSubscriberId();
            }

            return null;

        } else return "";
    }
    /**
     * Midnight today in the default time zone, in epoch milliseconds. For example, at 14:30 it
     * zeroes the hour, minute, second and millisecond, giving 00:00:00.000 of the same date.
     */
    public static long startOfToday(){
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
       return cal.getTimeInMillis();
    }

    public long mobileRxBytes(){
            NetworkStats.Bucket bucket;

            try {
                bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE,
                        subscriberIdFor(ConnectivityManager.TYPE_MOBILE),
                        startTime, endTime);
            } catch (RemoteException e) {
                // -1 marks a failed query, and DataService stores it unchanged.
                return -1;
            }


            return bucket.getRxBytes();
    }

    /**
     * Bytes received over Wi-Fi in the window, or -1 if the service call fails.
     */
    public long wifiRxBytes(){
            NetworkStats.Bucket bucket;
            try {
                bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, subscriberIdFor(ConnectivityManager.TYPE_WIFI), startTime, endTime);
            } catch (RemoteException e) {
                return -1;
            }


            return bucket.getRxBytes();
    }
    public long mobileTotalBytes(){

            NetworkStats.Bucket bucket;
            try {
                bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberIdFor(ConnectivityManager.TYPE_MOBILE), startTime, endTime);
            } catch (RemoteException e) {
                return -1;
            }
            // Received plus sent, both taken from the same bucket.
            return bucket.getRxBytes() + bucket.getTxBytes();
    }
    public long wifiTotalBytes(){

            NetworkStats.Bucket bucket;
            try {
                bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, subscriberIdFor(ConnectivityManager.TYPE_WIFI), startTime, endTime);
            } catch (RemoteException e) {
                return -1;
            }
            // Same as the mobile total, but for Wi-Fi, where the subscriber argument is an empty
            // string.
            return bucket.getRxBytes() + bucket.getTxBytes();
    }

    public long mobileTxBytes(){
        NetworkStats.Bucket bucket;
        try {
            bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberIdFor(ConnectivityManager.TYPE_MOBILE), startTime, endTime);
        } catch (RemoteException e) {
            return -1;
        }
        return bucket.getTxBytes();
    }
    /**
     * Bytes sent over Wi-Fi in the window, or -1 if the service call fails.
     */
    public long wifiTxBytes() {

        NetworkStats.Bucket bucket;
        try {
            bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, subscriberIdFor(ConnectivityManager.TYPE_WIFI), startTime, endTime);
        } catch (RemoteException e) {
            return -1;
        }

        return bucket.getTxBytes();
    }
}
