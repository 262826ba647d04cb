/*
 * Checks the data usage screen against stored figures: today's bytes come from the todaydata
 * preferences, and past days are JSON strings in monthdata keyed by the formatted date. The test
 * seeds both stores, opens the activity, and checks the 30 rows, the totals, which old keys are
 * removed, the one-second refresh, and that back finishes the screen and ends its refresh thread.
 */
package com.renvitec.speedmeterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataUsageActivityTest {
    /**
     * MB is 1048576 bytes (2^20). The expected strings treat MB and GB as binary units of this
     * size.
     */
    static final long MB = 1048576;

    @After
    public void stopRefreshThreads() throws InterruptedException {
        RefreshThreads.stop();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String day(int ago) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -ago);
        // The key is the date in "MMM dd, yyyy" under the default locale, and it must match the
        // keys the activity looks up.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(c.getTime());
    }

    static void put(SharedPreferences.Editor e, int ago, long wifi, long mobile) {
        // Both figures are stored as quoted strings inside the JSON object.
        e.putString(day(ago), "{\"WIFI_DATA\":\"" + wifi + "\",\"MOBILE_DATA\":\"" + mobile + "\"}");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String row(DataUsageActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rv_data);
        RecyclerView.Adapter ad = rv.getAdapter();
        // One holder is created and bound directly, so any position can be read whether or not
        // RecyclerView has laid it out.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, 0);
        ad.bindViewHolder(h, i);
        View v = h.itemView;
        return text(v, R.id.txt_date) + "|" + text(v, R.id.txt_wifi_data) + "|"
                + text(v, R.id.txt_mobile_data) + "|" + text(v, R.id.txt_total_data);
    }

    static String totals(DataUsageActivity a) {
        return text(a.getWindow().getDecorView(), R.id.txt_wifi_total) + "|"
                + text(a.getWindow().getDecorView(), R.id.txt_mobile_total) + "|"
                + text(a.getWindow().getDecorView(), R.id.txt_all_total);
    }

    @Test
    public void rowsTotalsRefreshCleanupAndBack() throws Exception {
        prefs("todaydata").edit().putLong("WIFI_DATA", 3 * MB / 2).putLong("MOBILE_DATA", 2 * MB).commit();
        SharedPreferences.Editor e = prefs("monthdata").edit();
        // 1000 + 24.5 = 1024.5 MB shows as a 1 GB total, and the 24.5 MB mobile figure shows as 24
        // MB.
        put(e, 1, 1000 * MB, 24 * MB + MB / 2);
        put(e, 29, 1024 * MB, 0);
        put(e, 30, 500 * MB, 500 * MB);
        // The assertions below expect the entries from 38 and 1000 days ago to remain, and those
        // from 39 and 999 days ago to be removed.
        for (int ago : new int[]{38, 39, 999, 1000}) put(e, ago, MB, MB);
        // A day whose figure is not a whole number shows 0 MB, like the day with no entry at all.
        e.putString(day(3), "{\"WIFI_DATA\":\"1.5\",\"MOBILE_DATA\":\"0\"}");
        e.commit();
        ActivityController<DataUsageActivity> controller = Robolectric.buildActivity(DataUsageActivity.class).setup();
        DataUsageActivity a = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The list holds today plus the 29 previous days, so the entry from 30 days ago is outside
        // both the list and the totals.
        assertEquals(30, ((RecyclerView) a.findViewById(R.id.rv_data)).getAdapter().getItemCount());
        assertEquals("Today|1.5 MB|2 MB|3.5 MB", row(a, 0));
        assertEquals(day(1) + "|1000 MB|24 MB|1 GB", row(a, 1));
        assertEquals(day(2) + "|0 MB|0 MB|0 MB", row(a, 2));
        assertEquals(day(3) + "|0 MB|0 MB|0 MB", row(a, 3));
        assertEquals(day(29) + "|1 GB|0 MB|1 GB", row(a, 29));
        // Wi-Fi is 1.5 + 1000 + 1024 = 2025.5 MB, which is 1.978 GB, shown as 1.98 GB. Mobile is 2
        // + 24.5 = 26.5 MB, shown as 26 MB. All together 2052 MB, which is 2.004 GB, shown as 2
        // GB.
        assertEquals("1.98 GB|26 MB|2 GB", totals(a));
        SharedPreferences m = prefs("monthdata");
        assertTrue(m.contains(day(38)));
        assertFalse(m.contains(day(39)));
        assertFalse(m.contains(day(999)));
        assertTrue(m.contains(day(1000)));

        prefs("todaydata").edit().putLong("WIFI_DATA", 2048 * MB).commit();
        // The refresh runs on its own thread, so the test waits over a second of real time, then
        // idles the main looper to run the posted update.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Today|2 GB|2 MB|2 GB", row(a, 0));
        // Wi-Fi becomes 2048 + 1000 + 1024 = 4072 MB, shown as 3.98 GB. All together 4098.5 MB,
        // shown as 4 GB.
        assertEquals("3.98 GB|26 MB|4 GB", totals(a));

        a.findViewById(R.id.img_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The private updateThread field is read so the test can check that the thread ends within
        // 5 s of destroy.
        Thread refresh = ReflectionHelpers.getField(a, "updateThread");
        controller.destroy();
        refresh.join(5000);
        assertFalse(refresh.isAlive());
    }
}
