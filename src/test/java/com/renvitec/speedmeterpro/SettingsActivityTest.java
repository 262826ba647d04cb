/*
 * Robolectric tests drive SettingsActivity through its views and dialogs, then check the
 * preferences, started intents, toasts and labels that result. The helpers open a fully set-up
 * activity, click a view and then idle the main looper so posted work and dialogs run, press a
 * button on the latest dialog, and take the next started activity. Every test shares the
 * application and its default preferences. After each test, threads still named "started" are
 * renamed, interrupted and joined so they cannot post into a later test.
 */
package com.renvitec.speedmeterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvitec.speedmeterpro.FontHelper.AdPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Prefix from which the expected rate, developer and share links are built.
     */
    static final String PLAY = "https://play.google.com/store/apps/";
    static final String ID = "com.renvitec.speedmeterpro";
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The theme picker writes color_id and theme_name to this store, and the theme tests read them
     * back.
     */
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Screens opened here are never destroyed, so their refresh threads would otherwise outlive
     * the test.
     */
    @After
    public void stopRefreshThreads() throws InterruptedException {
        RefreshThreads.stop();
    }

    static SettingsActivity open() {
        // setup() takes the activity through create, start, resume and visible, so click listeners
        // are already bound.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, such as showing a dialog,
        // before the test inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // The latest dialog in the whole run is taken to be the androidx AlertDialog the last
        // click opened; any other dialog type would fail this cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) {
        // Each call consumes one started intent and returns null when none is left, so a test sees
        // only the starts made since its previous call.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void themePickerStoresThemeAndRelaunches() {
        SettingsActivity a = open();
        // Indexed by color_id, so a pick at index 3 must store the lowercase "purple".
        String[] names = {"Default", "Green", "Orange", "purple", "Sky Blue"};
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Counting down from 4 makes each pick differ from the value stored just before it, so a
        // stale preference cannot pass.
        for (int i = 4; i >= 0; i--) {
            click(a, R.id.liner_theme);
            // The single-choice item must be selected before OK is pressed.
            shadowOf(dialog().getListView()).performItemClick(i);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(i, sp.getInt("color_id", -1));
            assertEquals(names[i], sp.getString("theme_name", null));
            Intent n = next(a);
            assertEquals(MainActivity.class.getName(), n.getComponent().getClassName());
            // Masking checks that both flags are set while ignoring any other flags the intent
            // carries.
            assertEquals(flags, n.getFlags() & flags);
        }
    }

    @Test
    public void screensOpenInStoredTheme() {
        // color_id 1 is the Green entry in the picker's order.
        sp.edit().putInt("color_id", 1).commit();
        int green = app.getColor(R.color.green);
        // The settings screen and the data usage screen must both read the stored theme when they
        // are created.
        for (Activity a : new Activity[]{open(),
                Robolectric.buildActivity(DataUsageActivity.class).setup().get()}) {
            assertEquals(green, a.getWindow().getStatusBarColor());
            TypedValue tv = new TypedValue();
            // With resolveRefs true, the colour reference is followed, so tv.data holds the final
            // colour value.
            a.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, tv, true);
            assertEquals(green, tv.data);
        }
    }

    @Test
    public void switchesShowAndStoreTheirState() {
        // ids[i] is the switch that stores keys[i].
        int[] ids = {R.id.switch_notification, R.id.switch_lock_screen, R.id.switch_up_down_speed, R.id.switch_start_boot};
        String[] keys = {"NOTIFICATION", "LOCKSCREEN", "SHOW_UP_DOWN_SPEED", "START_BOOT"};
        // Turning off keys 1 and 3 and leaving 0 and 2 at their defaults gives the on, off, on,
        // off pattern checked below. This also proves that the first and third switches default to
        // on.
        AdPolicy.setEnabled(app, keys[1], false);
        AdPolicy.setEnabled(app, keys[3], false);
        SettingsActivity a = open();
        for (int i = 0; i < 4; i++) {
            CompoundButton s = a.findViewById(ids[i]);
            boolean on = i % 2 == 0;
            assertEquals(on, s.isChecked());
            // Each click flips the stored flag, and the second click restores it, so every switch
            // ends as it started.
            s.performClick();
            assertEquals(!on, AdPolicy.isEnabled(app, keys[i]));
            s.performClick();
            assertEquals(on, AdPolicy.isEnabled(app, keys[i]));
        }
    }

    @Test
    public void resetEmptiesUsageAfterConfirm() {
        // Seeds all three usage files so the test can show which ones the reset clears.
        for (String f : new String[]{"todaydata", "monthdata", "yeardata"}) {
            app.getSharedPreferences(f, 0).edit().putLong("WIFI_DATA", 5).commit();
        }
        SettingsActivity a = open();
        click(a, R.id.liner_reset);
        // Cancelling must leave usage untouched.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(5, app.getSharedPreferences("todaydata", 0).getLong("WIFI_DATA", 0));
        click(a, R.id.liner_reset);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.getSharedPreferences("todaydata", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("monthdata", 0).getAll().isEmpty());
        // Confirming clears today and month usage but keeps the year file.
        assertEquals(5, app.getSharedPreferences("yeardata", 0).getLong("WIFI_DATA", 0));
    }

    @Test
    public void shareNeedsAnApp() {
        SettingsActivity a = open();
        click(a, R.id.liner_share);
        // While no activity handles a plain-text send, the click only shows a toast and starts
        // nothing.
        assertEquals("There is no app available for this task", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = ri.activityInfo.name = "share.app";
        // Once one activity resolves a text/plain ACTION_SEND, the click starts that intent
        // directly, carrying the store link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, ri);
        click(a, R.id.liner_share);
        Intent n = next(a);
        assertEquals(Intent.ACTION_SEND, n.getAction());
        assertEquals("text/plain", n.getType());
        assertTrue(n.getStringExtra(Intent.EXTRA_TEXT).contains(PLAY + "details?id=" + ID));
    }

    @Test
    public void storeLinksFollowInstalledStore() {
        SettingsActivity a = open();
        click(a, R.id.liner_rate);
        // With no other store installed, both links point to the Play store.
        assertEquals(PLAY + "details?id=" + ID, next(a).getDataString());
        click(a, R.id.liner_more);
        assertTrue(next(a).getDataString().startsWith(PLAY + "developer?id="));
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.sec.android.app.samsungapps";
        // Installing the package named in pi switches both the rate link and the more link to that
        // store's web addresses.
        shadowOf(app.getPackageManager()).installPackage(pi);
        click(a, R.id.liner_rate);
        assertEquals("http://apps.samsung.com/appquery/appDetail.as?appId=" + ID, next(a).getDataString());
        click(a, R.id.liner_more);
        assertTrue(next(a).getDataString().startsWith("http://apps.samsung.com/"));
    }

    @Test
    public void labelsAndBack() {
        sp.edit().putString("theme_name", "Orange").commit();
        SettingsActivity a = open();
        // The first screen shows the theme string resource, while a second screen opened
        // afterwards shows the stored "Orange".
        assertEquals(app.getString(R.string.theme), text(a, R.id.txt_theme));
        assertEquals("Version : 1.5", text(a, R.id.txt_version));
        assertEquals("Orange", text(open(), R.id.txt_theme));
        click(a, R.id.img_back);
        // The back image finishes the activity.
        assertTrue(a.isFinishing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
