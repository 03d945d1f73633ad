/*
 * Plain stand-in for the AppBrain SDK (not served here): no remote settings can be fetched, so
 * every setting answers the default the app gives.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {
    private static final RemoteSettings SETTINGS = new RemoteSettings();

    public static void addTestDevice(String deviceId) {
    }

    public static void initApp(Context context) {
    }

    public static RemoteSettings getSettings() {
        return SETTINGS;
    }

    public static final class RemoteSettings {
        public String get(String key, String defaultValue) {
            return defaultValue;
        }
    }
}
