/*
 * Starts the upload service when the Wi-Fi-only network setting is on and Wi-Fi goes from
 * disconnected to connected, judged against the state this receiver instance last saw.
 */
package com.melvevik.privshot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Preferences;

public class WifiReceiver extends BroadcastReceiver
{
    /** Keep track of the previous connection state to avoid unnecessary upload service start. */
    boolean mIsWifiConnected = false;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Preferences.getNetworkSettings().equals(Preferences.NETWORK_SETTINGS_WIFI_ONLY))
        {
            boolean isWifiConnected = Utils.isWifiConnected(context);
            // Only a change counts: a second connected broadcast in a row starts nothing, and a
            // disconnect starts nothing but still records false.
            if (isWifiConnected != mIsWifiConnected)
            {
                mIsWifiConnected = isWifiConnected;
                if (mIsWifiConnected)
                {
                    Utils.startUploadService("Wifi connected");
                }
            }
        }
    }
}
