/*
 * Starts the upload service with the reason "Boot" whenever this receiver gets a broadcast,
 * whatever the intent holds.
 */
package com.melvevik.privshot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvevik.privshot.ui.Utils;

public class BootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Utils.startUploadService("Boot");
    }
}
