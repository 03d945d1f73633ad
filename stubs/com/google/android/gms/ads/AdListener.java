/* Plain stand-in for AdMob's AdListener (no ad network here). */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
