package com.renvitec.speedmeterpro.broadcastreceivers;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The speed test's rate meter. Until stopMonitoring(), every tick turns the bytes reported
 * through addBytes into the live rate in Mb/s.
 */
public class SpeedMonitorThread extends Thread {
    private static final long TICK_MS = 100;
    private final AtomicLong bytes = new AtomicLong();
    private volatile double rate;

    public void addBytes(long count) {
        bytes.addAndGet(count);
    }

    /**
     * Megabits per second over the last tick.
     */
    public double getRate() {
        return rate;
    }

    public void stopMonitoring() {
        interrupt();
    }

    @Override
    public void run() {
        long lastBytes = bytes.get();
        long lastTime = System.nanoTime();
        while (!isInterrupted()) {
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            long count = bytes.get();
            rate = (count - lastBytes) * 8 / 1e6 / ((now - lastTime) / 1e9);
            lastBytes = count;
            lastTime = now;
        }
    }
}
