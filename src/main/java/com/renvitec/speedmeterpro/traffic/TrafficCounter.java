/*
 * Turns the device's cumulative traffic counters into per-call deltas, keeping the previous
 * readings in static fields between calls.
 */
package com.renvitec.speedmeterpro.traffic;

import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;

public class TrafficCounter {

    private static long lastRxBytes = 0;
    private static long lastTxBytes = 0;


public static List<Long> sampleTrafficDelta() {
    List<Long> currentdata = new ArrayList<>();
    // A stored 0 means no reading yet, so the first call takes a baseline and returns deltas near
    // 0. For example, readings of 10000 and then 12048 received bytes make the second call return
    // 2048.
    if (lastRxBytes == 0)lastRxBytes = TrafficStats.getTotalRxBytes();
    if (lastTxBytes == 0)lastTxBytes = TrafficStats.getTotalTxBytes();



    long currentRxBytes = TrafficStats.getTotalRxBytes();


    long rxDelta = currentRxBytes - lastRxBytes;
    long currentTxBytes = TrafficStats.getTotalTxBytes();
    long txDelta = currentTxBytes - lastTxBytes;

    lastRxBytes=currentRxBytes;

    lastTxBytes=currentTxBytes;

    // Callers rely on this order: index 0 holds bytes received and index 1 bytes sent.
    currentdata.add(rxDelta);
    currentdata.add(txDelta);

    return currentdata;
}



}
