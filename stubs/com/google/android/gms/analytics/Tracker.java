/* Plain stand-in for a Google Analytics tracker: send writes the hit to the log (tag "Analytics"). */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final int mConfigResId;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", mConfigResId + " " + hit);
    }
}
