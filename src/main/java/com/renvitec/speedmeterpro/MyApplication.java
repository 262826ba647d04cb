/*
 * Sets up the OneSignal push SDK at process start. Pushes received in the foreground show as
 * normal notifications, and the device unsubscribes when notifications are disabled.
 */
package com.renvitec.speedmeterpro;

import android.app.Application;

import com.onesignal.OneSignal;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
    }
}
