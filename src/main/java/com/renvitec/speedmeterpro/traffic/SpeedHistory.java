/*
 * Holds static rolling histories of received and sent per-tick byte counts, plus the latest
 * sample, all shared across classes. startRecording turns recording on and appends 300 zeros to
 * each list. recordSample then keeps the lists at that length.
 */
package com.renvitec.speedmeterpro.traffic;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SpeedHistory {
    public static List<Long> rxHistory = new ArrayList<>();
    public static List<Long> txHistory = new ArrayList<>();
    public static long latestRxBytes, latestTxBytes;
    public static boolean recording;

    public static void startRecording() {
        Log.e("storeddata","hello");
        recording = true;
        for (int i = 0; i < 300; i++) {
            rxHistory.add(0L);
            txHistory.add(0L);
        }
    }

}
