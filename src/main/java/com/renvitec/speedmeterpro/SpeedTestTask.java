/*
 * Runs one speed test on a worker thread. It tries the hosts of the speed_test_hosts array until
 * one answers its /ping, averages four timed pings, then downloads and uploads a fixed 8 MiB.
 * Transferred bytes feed the activity's SpeedMonitorThread, whose per-tick rate drives the
 * speedometer, the live readouts and the stored peaks. A stopped monitor or any I/O failure ends
 * the test early. Every view change is posted with runOnUiThread, and once a host is found, the
 * run ends by re-enabling the start button and showing the result dialog.
 */
package com.renvitec.speedmeterpro;

import android.widget.TextView;

import com.renvitec.speedmeterpro.broadcastreceivers.SpeedMonitorThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Runs one speed test off the main thread: picks the first host that answers, then measures
 * ping, download and upload. Every view change goes through the activity's UI thread.
 */
public class SpeedTestTask implements Runnable {
    /**
     * This is the number of timed pings that are averaged into the shown ping figure.
     */
    private static final int PINGS = 4;
    /**
     * 8 * 1024 * 1024 = 8388608 bytes is both the size asked of the server for download and the
     * exact body length of the upload.
     */
    private static final int TRANSFER_BYTES = 8 * 1024 * 1024;
    /**
     * The timeout covers both connecting and reading, so a silent host fails each stage after
     * about 3 s instead of hanging the worker.
     */
    private static final int TIMEOUT_MS = 3000;

    private final SpeedTestActivity activity;
    private final DecimalFormat format;
    private final SpeedMonitorThread monitor;

    public SpeedTestTask(SpeedTestActivity activity, DecimalFormat format) {
        this.activity = activity;
        this.format = format;
        // The monitor is read once, here. The activity must have created speedThread before it
        // builds this task, and a later replacement is not seen.
        this.monitor = activity.speedThread;
    }

    @Override
    public void run() {
        // The peaks are reset at the start of each run, because progress() only ever raises them.
        activity.downloadPeak = 0;
        activity.uploadPeak = 0;
        String host = findHost();
        // When no host answers, the result dialog is skipped, and the button goes back to its
        // first label so the user can try again.
        if (host == null) {
            activity.runOnUiThread(() -> {
                activity.txt_host_name.setText("No server reached");
                activity.startButton.setEnabled(true);
                activity.startButton.setText("Begin Test");
            });
            return;
        }
        try {
            double total = 0;
            for (int i = 0; i < PINGS; i++) {
                long start = System.nanoTime();
                ping(host);
                // The nanoTime difference divided by 1e6 gives milliseconds, and each ping opens a
                // new connection. For example, pings of 20, 30, 25 and 25 ms add up to 100, and
                // 100 / 4 shows as format(25) + " \nms".
                total += (System.nanoTime() - start) / 1e6;
            }
            String ping = format.format(total / PINGS) + " \nms";
            activity.runOnUiThread(() -> activity.pingTextView.setText(ping));
            // Download runs before upload, so an IOException during download also skips the
            // upload.
            transfer(host, true);
            transfer(host, false);
        } catch (IOException e) {
            // The server failed or the screen was paused: the test ends with what was measured.
        }
        // This is reached after a full run or after a caught IOException, so a partial test still
        // ends with the dialog.
        activity.runOnUiThread(() -> {
            activity.speedometer.setSpeedAt(0);
            activity.startButton.setEnabled(true);
            activity.startButton.setText("Restart Test");
            activity.showResultDialog();
        });
    }

    private String findHost() {
        // seenHosts lists, in array order, every host tried in this run, including the ones that
        // failed.
        activity.seenHosts.clear();
        for (String host : activity.getResources().getStringArray(R.array.speed_test_hosts)) {
            activity.seenHosts.add(host);
            try {
                // The ping is the reachability check. MalformedURLException is an IOException too,
                // so a bad array entry is skipped like a silent host.
                ping(host);
                URL url = new URL(host);
                // URL.getPort() gives -1 when the address has no explicit port, so such a host is
                // shown as name:-1.
                String shown = url.getHost() + ":" + url.getPort();
                activity.runOnUiThread(() -> activity.txt_host_name.setText(shown));
                return host;
            } catch (IOException e) {
                // Not reachable: try the next host.
            }
        }
        return null;
    }

    private static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static void ping(String host) throws IOException {
        HttpURLConnection connection = open(host + "/ping");
        try {
            // Any status other than 200 counts as unreachable. The finally block disconnects
            // whether the ping passes or fails.
            if (connection.getResponseCode() != 200) {
                throw new IOException("ping failed");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Moves TRANSFER_BYTES down or up, showing the live rate while bytes move and the mean rate
     * of the whole transfer at the end.
     */
    private void transfer(String host, boolean download) throws IOException {
        TextView readout = download ? activity.downloadTextView : activity.uploadTextView;
        byte[] buffer = new byte[64 * 1024];
        long moved = 0;
        long start = System.nanoTime();
        long lastShown = start;
        // Download asks for ?bytes=8388608, and upload posts to /upload.
        HttpURLConnection connection = open(host + (download ? "/download?bytes=" + TRANSFER_BYTES : "/upload"));
        try {
            if (download) {
                try (InputStream in = connection.getInputStream()) {
                    // read() returns -1 at the end of the stream. moved counts the bytes actually
                    // received, whatever size the server sends, so the mean uses the real amount.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        moved += n;
                        lastShown = progress(n, download, readout, lastShown);
                    }
                }
            } else {
                connection.setDoOutput(true);
                // Fixed-length mode streams the body without buffering all 8 MiB and declares
                // exactly TRANSFER_BYTES. The buffer is never filled, so zeros are sent.
                connection.setFixedLengthStreamingMode(TRANSFER_BYTES);
                try (OutputStream out = connection.getOutputStream()) {
                    while (moved < TRANSFER_BYTES) {
                        // 8388608 is 128 buffers of 65536, so n is 65536 on every pass; the min
                        // only matters for a size that is not a multiple of the buffer.
                        int n = (int) Math.min(buffer.length, TRANSFER_BYTES - moved);
                        out.write(buffer, 0, n);
                        moved += n;
                        lastShown = progress(n, download, readout, lastShown);
                    }
                }
                // The status is read after the output stream is closed, which completes the
                // request body.
                if (connection.getResponseCode() != 200) {
                    throw new IOException("upload failed");
                }
            }
        } finally {
            connection.disconnect();
            // This runs in finally, so an interrupted transfer still shows its mean. For example,
            // 8388608 bytes in 2 s is 8388608 * 8 / 1e6 = 67.1 Mb, and 67.1 / 2 = 33.55 Mb/s. When
            // nothing moved, the readout keeps its last live value.
            double mean = moved * 8 / 1e6 / ((System.nanoTime() - start) / 1e9);
            if (moved > 0) {
                activity.runOnUiThread(() -> readout.setText(format.format(mean) + " \nMb/s"));
            }
        }
    }

    /**
     * Reports bytes to the monitor and, once a tick has passed, shows its live rate. A stopped
     * monitor ends the test.
     */
    private long progress(int bytes, boolean download, TextView readout, long lastShown) throws IOException {
        // A monitor that has ended, or was never started, turns into an IOException, which run()
        // treats as the end of the test.
        if (!monitor.isAlive()) {
            throw new IOException("monitoring stopped");
        }
        monitor.addBytes(bytes);
        long now = System.nanoTime();
        // Bytes are counted on every call, but the views and peaks update at most once per 100 ms
        // (100_000_000 ns), the monitor's tick.
        if (now - lastShown < 100_000_000L) {
            return lastShown;
        }
        // This is the monitor's rate over its last tick, not this transfer's running average, so
        // it can lag by up to one tick.
        float rate = (float) monitor.getRate();
        if (download) {
            activity.downloadPeak = Math.max(activity.downloadPeak, rate);
        } else {
            activity.uploadPeak = Math.max(activity.uploadPeak, rate);
        }
        activity.runOnUiThread(() -> {
            activity.speedometer.setSpeedAt(rate);
            readout.setText(format.format(rate) + " \nMb/s");
        });
        // Returning now starts the next 100 ms window.
        return now;
    }
}
