package com.renvitec.speedmeterpro.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvitec.speedmeterpro.FontHelper.AdPolicy;
import com.renvitec.speedmeterpro.services.DataService;

/**
 * Starts DataService on the app's own broadcast, and after boot when "start at boot" is on.
 */
public class ServiceStarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && !AdPolicy.isEnabled(context, "START_BOOT")) {
            return;
        }
        if (!DataService.running) {
            context.startService(new Intent(context, DataService.class));
        }
    }
}
