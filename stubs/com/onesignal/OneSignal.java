// Stand-in for the OneSignal push SDK (no push server here): init only keeps the settings.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    static OSInFocusDisplayOption inFocusDisplay;
    static boolean unsubscribeWhenDisabled;

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption display = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribe;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            display = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribe = set;
            return this;
        }

        /**
         * This stub only copies the settings into static fields and never registers the device for
         * push.
         */
        public void init() {
            inFocusDisplay = display;
            unsubscribeWhenDisabled = unsubscribe;
        }
    }
}
