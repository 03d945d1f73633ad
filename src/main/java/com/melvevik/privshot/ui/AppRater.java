/*
 * Counts app launches and remembers the first launch time in the private preferences file
 * appRater. app_launched is meant to be called once per launch, and it shows the rating dialog
 * when both thresholds are met. The dialog's buttons write back to the same preferences: either
 * the stop flag is set or the count is reset.
 */
package com.melvevik.privshot.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melvevik.privshot.R;

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch. Rate and No thanks end the asking;
 * Later starts the launch count again.
 */
public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String PREFERENCES = "appRater";
    private static final String DONT_SHOW_AGAIN = "dontShowAgain";
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String FIRST_LAUNCH = "firstLaunch";

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Once the flag is set, launches are no longer counted.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        // The count is incremented before the check, so the seventh call is the first that can
        // prompt.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long now = System.currentTimeMillis();
        // Defaults to now only while unset. Writing it back keeps the first value for good.
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
        // commit writes synchronously, so the new values hold even if the dialog below is never
        // answered.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

        // 3 * 24L * 60 * 60 * 1000 = 259,200,000 ms, and the L keeps the product in long. A
        // seventh launch on day two does not prompt; a launch after day three does. Because the
        // count keeps rising, every launch after that prompts until a button changes the state.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && now >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rateTitle)
                .setMessage(R.string.rateMessage)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store is opened, so it is kept even if
                        // opening fails.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        Utils.rateThisApp(context);
                    }
                })
                .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // firstLaunch is kept and only the count restarts, so the next prompt
                        // comes after seven more launches, since the day condition already holds.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).commit();
                    }
                })
                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }
}
