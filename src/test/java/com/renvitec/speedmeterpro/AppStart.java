package com.renvitec.speedmeterpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvitec.speedmeterpro.services.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in Robolectric, its host here (not part of the test run):
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dwifi.bytes=N -Dmobile.bytes=N]
 * It launches the manifest's launcher activity as a new user would, runs the DataService that the
 * home screen asks for, and prints the home screen's figures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNetworkStatsManager.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        long wifi = Long.getLong("wifi.bytes", 734003200L);
        long mobile = Long.getLong("mobile.bytes", 157286400L);
        ShadowNetworkStatsManager.install(wifi / 2, wifi - wifi / 2, mobile / 2, mobile - mobile / 2);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        // The explanation dialog: "Open Setting"; usage access is allowed and the phone state granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DataService.class, service).create().startCommand(0, 1);
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(app.getString(R.string.app_name) + " home screen");
        System.out.println("Wi-Fi today:  " + text(home, R.id.txt_wifi_data));
        System.out.println("Mobile today: " + text(home, R.id.txt_mobile_data));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().replace("\n", "");
    }
}
