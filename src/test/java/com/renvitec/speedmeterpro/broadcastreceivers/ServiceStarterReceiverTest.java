/*
 * Checks that the receiver registered in the manifest starts DataService both on the app's own
 * action and on boot. The boot start depends on the START_BOOT switch, and neither action starts
 * the service while the static running flag is set. deliver looks up the receiver for an action,
 * requires exactly one, creates it by reflection, calls onReceive directly, and returns the next
 * started service intent or null.
 */
package com.renvitec.speedmeterpro.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.renvitec.speedmeterpro.FontHelper.AdPolicy;
import com.renvitec.speedmeterpro.services.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the broadcast to the receivers the manifest registers for it. */
    private Intent deliver(String action) throws Exception {
        Intent intent = new Intent(action);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Requiring exactly one receiver also proves the manifest registers this action.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        // The started service is consumed here, so each delivery reports only its own start.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startsDataServiceOnTheAppsBroadcastAndOnBootOnlyWithStartBootOn() throws Exception {
        // running is static and shared across tests, so it is cleared here and again at the end.
        DataService.running = false;
        assertEquals(DataService.class.getName(), deliver("com.renvitec.speedmeterpro").getComponent().getClassName());
        assertEquals(DataService.class.getName(), deliver(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
        AdPolicy.setEnabled(app, "START_BOOT", false);
        // START_BOOT off stops the boot start, but the app's own action still starts the service.
        assertNull(deliver(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DataService.class.getName(), deliver("com.renvitec.speedmeterpro").getComponent().getClassName());
        DataService.running = true;
        // While the service counts as running, no second start is made.
        assertNull(deliver("com.renvitec.speedmeterpro"));
        DataService.running = false;
    }
}
