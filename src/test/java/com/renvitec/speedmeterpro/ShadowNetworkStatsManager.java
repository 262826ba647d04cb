package com.renvitec.speedmeterpro;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Test-side stand-in for the network-statistics service, which Robolectric lacks on SDK 35: each
 * network type answers the received and sent bytes that a run sets.
 */
@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManager {
    private static final Map<Integer, long[]> BYTES = new HashMap<>();

    /**
     * Publishes the service, so getSystemService returns a manager, and sets the byte counts.
     */
    public static void install(long wifiRx, long wifiTx, long mobileRx, long mobileTx) {
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));
        BYTES.put(1, new long[]{wifiRx, wifiTx});
        BYTES.put(0, new long[]{mobileRx, mobileTx});
    }

    @Implementation
    protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime) {
        long[] bytes = BYTES.getOrDefault(networkType, new long[2]);
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mRxBytes", bytes[0]);
        ReflectionHelpers.setField(bucket, "mTxBytes", bytes[1]);
        return bucket;
    }
}
