/*
 * Tests how DataService samples traffic into the todaydata store, archives a past day into
 * monthdata and yeardata as JSON, fills SpeedHistory, and builds its foreground notification.
 * setUp clears the static running flag and installs fixed per-network byte counts: wifi 600 MB
 * down and 100 MB up, mobile 1000 MB down and 536 MB up. It also grants READ_PHONE_STATE and
 * creates the service without starting it. tearDown renames, interrupts and joins the worker
 * thread, then restores the traffic counters. tick calls updateSpeed before and after moving the
 * counters, so each call measures exactly one step.
 */
package com.renvitec.speedmeterpro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Looper;

import com.renvitec.speedmeterpro.R;
import com.renvitec.speedmeterpro.SettingsActivity;
import com.renvitec.speedmeterpro.ShadowNetworkStatsManager;
import com.renvitec.speedmeterpro.traffic.SpeedHistory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNetworkStatsManager.class)
public class DataServiceTest {
    /**
     * 2^20 bytes, so 700 * MB is 734003200.
     */
    private static final long MB = 1048576;
    private ServiceController<DataService> controller;
    private DataService service;
    private SharedPreferences today;
    /**
     * Same pattern as the stored today_date value, for example "Jan 01, 2020".
     */
    private final String todayDate = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date());

    @Before
    public void setUp() {
        DataService.running = false;
        // The expected daily totals follow from these counts: wifi 600 + 100 = 700 MB, mobile 1000
        // + 536 = 1536 MB.
        ShadowNetworkStatsManager.install(600 * MB, 100 * MB, 1000 * MB, 536 * MB);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildService(DataService.class).create();
        service = controller.get();
        today = service.getSharedPreferences("todaydata", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws InterruptedException {
        // worker exists only once startCommand has run. Renaming it "stopped", interrupting it and
        // joining it keeps it from writing into the next test.
        if (service.worker != null) {
            service.worker.setName("stopped");
            service.worker.interrupt();
            service.worker.join();
        }
        ShadowTrafficStats.restoreDefaults();
    }

    /** Moves the device's byte counters on by down and up between two ticks. */
    private Notification tick(int down, int up) {
        service.updateSpeed();
        // The shadow setters take int, so the counters and each step must stay within int range.
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + down);
        ShadowTrafficStats.setTotalTxBytes((int) TrafficStats.getTotalTxBytes() + up);
        service.updateSpeed();
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void startCommandSamplesEverySecondIntoHistoryAndTodaydata() throws Exception {
        controller.startCommand(0, 1);
        // Waits up to 200 × 50 ms, 10 seconds, for MOBILE_SENT, the last key checked below.
        for (int i = 0; i < 200 && !today.contains("MOBILE_SENT"); i++) {
            Thread.sleep(50);
        }
        assertTrue(DataService.running);
        assertEquals(todayDate, today.getString("today_date", null));
        assertEquals(700 * MB, today.getLong("WIFI_DATA", 0));
        assertEquals(600 * MB, today.getLong("WIFI_RECIVE", 0));
        assertEquals(100 * MB, today.getLong("WIFI_SENT", 0));
        assertEquals(1536 * MB, today.getLong("MOBILE_DATA", 0));
        assertEquals(1000 * MB, today.getLong("MOBILE_RECIVE", 0));
        assertEquals(536 * MB, today.getLong("MOBILE_SENT", 0));
        assertTrue(SpeedHistory.recording);
        // The history holds 300 samples once recording has started.
        assertEquals(300, SpeedHistory.rxHistory.size());
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        // Destroying the service must end the worker within 5 seconds.
        controller.destroy();
        service.worker.join(5000);
        assertFalse(service.worker.isAlive());
    }

    @Test
    public void withoutPhoneStatePermissionTheWorkerToastsAndKeepsStoring() throws Exception {
        // Without the permission, the worker still stores wifi usage and stays alive. Its toast is
        // posted to the main looper and appears only after idling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        controller.startCommand(0, 1);
        for (int i = 0; i < 200 && !today.contains("MOBILE_SENT"); i++) {
            Thread.sleep(50);
        }
        assertEquals(700 * MB, today.getLong("WIFI_DATA", 0));
        assertTrue(service.worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You don't have READ_PHONE_STATE permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newDateArchivesTheOldDayAsJson() throws Exception {
        // A stored date unlike today makes the next updateSpeed archive the old values under that
        // date before resetting today.
        today.edit().putString("today_date", "Jan 01, 2020").putLong("WIFI_DATA", 5).putLong("MOBILE_SENT", 7).apply();
        service.updateSpeed();
        for (String file : new String[]{"monthdata", "yeardata"}) {
            JSONObject day = new JSONObject(service.getSharedPreferences(file, 0).getString("Jan 01, 2020", "{}"));
            assertEquals(5, day.getLong("WIFI_DATA"));
            assertEquals(7, day.getLong("MOBILE_SENT"));
            // Keys that were never stored are archived as 0.
            assertEquals(0, day.getLong("MOBILE_DATA"));
        }
        // After archiving, today holds the new date and no usage until the next sample.
        assertEquals(todayDate, today.getString("today_date", null));
        assertFalse(today.contains("WIFI_DATA"));
        service.updateSpeed();
        assertEquals(700 * MB, today.getLong("WIFI_DATA", 0));
    }

    @Test
    public void notificationShowsUpDownSpeedUsageAndHistory() {
        today.edit().putString("today_date", todayDate).apply();
        // SpeedHistory is static, so recording may already be on from an earlier test.
        if (!SpeedHistory.recording) {
            SpeedHistory.startRecording();
        }
        Notification notification = tick(3 * 1024 * 1024, 0);
        // 3 × 1024 × 1024 bytes in one step shows as "3 MB/s".
        assertEquals("Down \u25BC 3 MB/s  Up \u25B2 0 B/s", notification.extras.getString(Notification.EXTRA_TITLE));
        // 1536 MB of mobile use shows as "1.5GB", and 700 MB of wifi as "700MB".
        assertEquals("Mobile: 1.5GB  Wifi: 700MB  ", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
        assertEquals(300, SpeedHistory.rxHistory.size());
        // The newest entry is the last step's received bytes.
        assertEquals(3 * 1024 * 1024L, (long) SpeedHistory.rxHistory.get(299));
        // 1536 bytes down shows as "1 KB/s" and 2048 bytes up as "2 KB/s".
        assertEquals("Down \u25BC 1 KB/s  Up \u25B2 2 KB/s", tick(1536, 2048).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void settingsSwitchesDriveTheNotification() {
        today.edit().putString("today_date", todayDate).apply();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the up/down switch off the title is one "Speed" total, and with the lock screen
        // switch off the notification is secret.
        settings.findViewById(R.id.switch_up_down_speed).performClick();
        settings.findViewById(R.id.switch_lock_screen).performClick();
        Notification notification = tick(500, 0);
        assertEquals("Speed 500 B/s", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.VISIBILITY_SECRET, notification.visibility);
        // The total adds both directions: 1024 + 1500 = 2524 bytes shows as "2 KB/s", and 2621440
        // bytes shows as "2.5 MB/s".
        assertEquals("Speed 2 KB/s", tick(1024, 1500).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Speed 2.5 MB/s", tick(2621440, 0).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(service).isForegroundStopped());

        // Turning notifications off makes the next tick leave the foreground and remove the
        // notification.
        settings.findViewById(R.id.switch_notification).performClick();
        tick(0, 0);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }
}
