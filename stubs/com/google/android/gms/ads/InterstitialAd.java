/*
 * Plain stand-in for AdMob's InterstitialAd: there is no ad network here, so an ad never loads.
 * Each call is written to the log, so a run shows when the app asks for an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private String mAdUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + mAdUnitId + ": no ad network in this build");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(TAG, "show " + mAdUnitId);
    }

    public void setAdListener(AdListener listener) {
        Log.i(TAG, "setAdListener " + mAdUnitId);
    }
}
