/*
 * Drives MainActivity, the home screen, through Robolectric: the first-launch explanation and
 * privacy dialogs, the phone-state and usage-access paths, the figures refreshed every second, the
 * interstitial before a screen opens, the offline path, the exit dialog and the store update
 * check. Preferences named Permisson, PREF and todaydata set the state each test starts from.
 * AsyncTasks run inline, so the update check settles on the next idle. The helpers press dialog
 * buttons and idle the main looper so posted work runs before each assertion.
 */
package com.renvitec.speedmeterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvitec.speedmeterpro.FontHelper.AdPolicy;
import com.renvitec.speedmeterpro.services.DataService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopRefreshThreads() throws InterruptedException {
        RefreshThreads.stop();
    }

    @Before
    public void setUp() {
        // DataService.running is static and lasts across tests in the same JVM. Resetting it makes
        // every test expect the service to be started.
        DataService.running = false;
        // Connections to localhost port 1 are normally refused, so the update check fails quickly
        // and shows nothing unless a test points storeAddress at its own server.
        UpdateCheckTask.storeAddress = "http://localhost:1/details?id=";
        // Running each AsyncTask's background work inline makes the update check finish while the
        // activity is being set up; its result is handled on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Only the latest launch is kept here, so a test can destroy it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // The package's launcher intent is used, as when the app is started from the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /** A returning user: the first-launch flow is done, so onCreate goes straight to initialize(). */
    private MainActivity launchReady() {
        shadowOf(app).grantPermissions(PHONE);
        // apply() updates the in-memory values at once, so launch() already sees these flags.
        app.getSharedPreferences("Permisson", 0).edit().putBoolean("isGrant", false).apply();
        app.getSharedPreferences("PREF", 0).edit().putBoolean("isFirst", false).apply();
        return launch();
    }

    private static AlertDialog dialog() {
        // This is the most recently created dialog, which may be an earlier one that is already
        // closed; tests check isShowing where that matters.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // performClick runs the button's handler synchronously, and idle() then runs whatever the
        // handler posted.
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the platform id of the TextView holding an AlertDialog's
        // message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void setUsageAccess(Context context, int mode) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is the usage-stats app op for this uid and package. MODE_IGNORED makes the
        // activity treat it as off.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    @Test
    public void firstLaunchExplainsThenInitializesOnce() {
        // Phone state is granted and usage access is left at the shadow's default, so "Open
        // Setting" leads straight on without a settings screen.
        shadowOf(app).grantPermissions(PHONE);
        MainActivity activity = launch();
        AlertDialog explanation = dialog();
        assertTrue(explanation.isShowing());
        assertEquals(app.getString(R.string.permission_content_message), message(explanation));
        assertEquals("Open Setting", explanation.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // With both permissions in place, the positive button starts DataService, sends the app's
        // own broadcast and shows the privacy policy dialog.
        press(explanation, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog().isShowing());
        assertEquals("Privacy Policy", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This counts the broadcasts whose action is the package name; exactly two are expected
        // from the first launch.
        long broadcasts = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.renvitec.speedmeterpro".equals(i.getAction())).count();
        assertEquals(2, broadcasts);
        assertFalse(activity.isFinishing());

        Dialog policy = ShadowDialog.getLatestDialog();
        // A second launch must not create another privacy dialog, so the latest dialog is still
        // the same object, but DataService is asked to start again.
        launch();
        assertSame(policy, ShadowDialog.getLatestDialog());
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void usageAccessOffOpensItsSettingsAndClosesWhenStillOff() {
        setUsageAccess(app, AppOpsManager.MODE_IGNORED);
        MainActivity activity = launch();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next.intent.getAction());
        // Usage settings use request code 200. Returning with result 0 while access is still
        // ignored finishes the activity.
        assertEquals(200, next.requestCode);
        shadowOf(activity).receiveResult(next.intent, 0, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phonePermissionIsAskedThenExplainedThenSentToAppSettings() {
        MainActivity activity = launch();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Without phone state, the first press requests it with code 100, and AdPolicy records
        // that it was asked.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(AdPolicy.wasPermissionAsked(activity, PHONE));
        // -1 is PERMISSION_DENIED, and a denial finishes the activity.
        activity.onRequestPermissionsResult(100, new String[]{PHONE}, new int[]{-1});
        assertTrue(activity.isFinishing());

        // With the rationale flag on, an "App required permissions" dialog comes first, and its
        // positive button requests again. A grant (0) starts DataService.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        activity = launch();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("App required permissions", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{PHONE}, new int[]{0});
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        // With no rationale and AdPolicy still recording the earlier request, the second press
        // opens this app's details settings with code 101. Granting there and returning starts
        // DataService.
        app.getSharedPreferences("Permisson", 0).edit().clear().apply();
        activity = launch();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.intent.getAction());
        assertEquals("package:" + app.getPackageName(), next.intent.getDataString());
        assertEquals(101, next.requestCode);
        shadowOf(app).grantPermissions(PHONE);
        shadowOf(activity).receiveResult(next.intent, 0, null);
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void figuresShowTodaydataInMbThenGbAndRefreshEverySecond() throws Exception {
        // 5242880 is 5 MB and 1610612736 is 1.5 GB. Each figure shows as value, newline, space,
        // unit.
        app.getSharedPreferences("todaydata", 0).edit().putLong("WIFI_DATA", 5242880).putLong("MOBILE_DATA", 1610612736L).apply();
        MainActivity activity = launchReady();
        assertEquals("5\n MB", activity.txt_wifi_data.getText().toString());
        assertEquals("1.5\n GB", activity.txt_mobile_data.getText().toString());
        app.getSharedPreferences("todaydata", 0).edit().putLong("WIFI_DATA", 1073741824L).apply();
        // 1073741824 is exactly 1 GB. The wait is longer than the one-second refresh, which runs
        // on its own thread.
        Thread.sleep(1200);
        idle();
        assertEquals("1\n GB", activity.txt_wifi_data.getText().toString());

        // The private timerThread field is read so the test can check that the thread ends within
        // 5 s of destroy.
        Thread timer = ReflectionHelpers.getField(activity, "timerThread");
        controller.destroy();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void screensOpenAfterTheInterstitialThenThreeTapsWithoutIt() {
        MainActivity activity = launchReady();
        tap(activity, R.id.liner_data_usage);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the first tap a dialog shows and nothing starts until one second of looper time
        // has passed; then the dialog closes and the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DataUsageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        int[] buttons = {R.id.liner_speed_test, R.id.liner_settings, R.id.liner_data_usage};
        Class<?>[] screens = {SpeedTestActivity.class, SettingsActivity.class, DataUsageActivity.class};
        // After a delayed tap, the next three taps open their screens at once, and the fifth tap
        // waits one second again.
        for (int i = 0; i < 3; i++) {
            tap(activity, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        tap(activity, R.id.liner_settings);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheScreensOpenAtOnceAndPrivacyShowsAToast() {
        MainActivity activity = launchReady();
        // With no active network, AdPolicy.isNetworkAvailable and shouldShowAds are false, so
        // screens open without the delay.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, R.id.liner_speed_test);
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, R.id.liner_privacy);
        // The toast text is compared exactly as the app spells it.
        assertEquals("Check Internet Connection and try Agian", ShadowToast.getTextOfLatestToast());
        // No dialog of any kind was created offline: neither the interstitial nor the privacy
        // page.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = launchReady();
        activity.onBackPressed();
        idle();
        // No only dismisses the exit dialog and the activity keeps running; Yes finishes it.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws IOException {
        // Port 0 picks a free port. The handler reads the page field on each request, so one
        // server covers every case below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/details", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        UpdateCheckTask.storeAddress = "http://localhost:" + server.getAddress().getPort() + "/details?id=";
        try {
            // isNewer compares part by part, so 1.10 beats 1.5 because 10 > 5. The assertions rely
            // on the installed versionName being at least 1.5 and below 1.10.
            assertNull(checkUpdate("<div>Current Version</div><span>1.5</span>"));
            assertNull(checkUpdate("no version here"));
            // The class attribute inside the span is consumed by the pattern's tag alternative, so
            // the number is still found.
            AlertDialog offer = checkUpdate("<div>Current Version</div><span class=\"v2\">1.10</span>");
            assertEquals("Version 1.10 is available.", message(offer));
            press(offer, DialogInterface.BUTTON_POSITIVE);
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store intent uses the same address prefix followed by the package name.
            assertEquals(UpdateCheckTask.storeAddress + app.getPackageName(), store.getDataString());
        } finally {
            server.stop(0);
        }
        // With the server stopped, the fetch fails and doInBackground's catch returns null, so no
        // dialog appears.
        assertNull(checkUpdate(null));
    }

    /**
     * The server's handler thread reads this on each request.
     */
    private String page;

    /** Opens the home screen against the given store page and returns the dialog its update check showed, if any. */
    private AlertDialog checkUpdate(String page) {
        this.page = page;
        // A new latest dialog after the launch can only be the update offer, since a returning
        // user's launch shows no other dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        launchReady();
        idle();
        Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : (AlertDialog) after;
    }
}
