/*
 * Process-wide singleton that guards access to the master key pair kept in a key file on external
 * storage. requireMasterPublicKey and requireMasterPrivateKey gate activities: a missing key file
 * sends the user to create a password, other load failures show an error and finish the activity,
 * and a locked private key opens the unlock screen. unlock and changePassword read or rewrite the
 * key file through Crypto, while onActivityStopped and onActivityResumed together clear the
 * private key after more than five minutes away.
 */
package com.melvevik.privshot.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melvevik.privshot.R;
import com.melvevik.privshot.activity.CreatePasswordActivity;
import com.melvevik.privshot.activity.UnlockActivity;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class PasswordManager {
    private static final String TAG = "PasswordManager";
    /**
     * 300000 ms, compared with the gap between the last stop and the next resume.
     */
    private static final int PASSWORD_TIMEOUT_MILLIS = 5 * 60 * 1000;

    private static PasswordManager instance = null;

    private final Crypto mCrypto;
    private long mLeftActivityTimestampMillis;

    protected PasswordManager() {
        mCrypto = Crypto.getInstance();
    }

    public static PasswordManager getInstance() {
        if(instance == null) {
            instance = new PasswordManager();
        }
        return instance;
    }

    public File getMasterKeyFile() throws IOException {
        return new File(Utils.getExternalFile(), "master.key");
    }

    public void unlock(String password) throws GeneralSecurityException, IOException {
        // The public key is loaded before the private one, both from the same file; exceptions
        // from either load propagate to the caller.
        mCrypto.loadMasterPublicKey(getMasterKeyFile(), false);
        mCrypto.loadMasterPrivateKey(getMasterKeyFile(), password);
    }

    public boolean requireMasterPublicKey(Activity activity) {
        boolean result = false;
        try {
            // Success returns true. FileNotFoundException means no key file exists yet, so the
            // user goes to CreatePasswordActivity and this activity finishes without the error
            // dialog; any other IOException or a GeneralSecurityException falls through to the
            // error dialog and finish.
            mCrypto.loadMasterPublicKey(getMasterKeyFile(), false);
            result = true;
        } catch (GeneralSecurityException e) {
        } catch (IOException e) {
            if (e instanceof FileNotFoundException) {
                Intent intent = new Intent(activity, CreatePasswordActivity.class);
                activity.startActivity(intent);
                activity.finish();
                return false;
            }
        }
        if (!result) {
            Utils.showErrorDialog(activity, R.string.loadMasterKeyError);
            activity.finish();
        }
        return result;
    }

    /**
     * Returns true only when the private key is already in memory. Otherwise it starts
     * UnlockActivity for a result with requestCode and returns false, so the caller must continue
     * in onActivityResult; if the public key check failed, that method has already redirected or
     * finished the activity.
     */
    public boolean requireMasterPrivateKey(Activity activity, int requestCode) {
        boolean result = false;
        if (mCrypto.isMasterPrivateKeyLoaded()) {
            result = true;
        } else if (requireMasterPublicKey(activity)) {
            Intent intent = new Intent(activity, UnlockActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
        return result;
    }

    public void changePassword(final Activity activity, final String newPassword, final boolean isPin) {
        final ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString(R.string.pleaseWait), activity.getString(R.string.changingPassword), true);
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void[] params) {
                Boolean result;
                try {
                    // The key file is rewritten off the UI thread, and any failure becomes false
                    // rather than an exception.
                    mCrypto.saveMasterKey(getMasterKeyFile(), newPassword, isPin);
                    result = true;
                } catch (GeneralSecurityException | IOException error) {
                    result = false;
                }
                return result;
            }

            protected void onPostExecute(Boolean success) {
                progressDialog.dismiss();
                if (success) {
                    // The activity finishes only on success; on failure it stays open behind the
                    // error dialog.
                    activity.finish();
                    Tracker.trackEvent("Password", "Change", "Success");
                } else {
                    Utils.showErrorDialog(activity, R.string.errorChangingPassword);
                    Tracker.trackEvent("Password", "Change", "Error");
                }
            }
        }.execute();
    }

    public void onActivityResumed() {
        // A zero timestamp means no stop was recorded since the last resume, so the check is
        // skipped. Stopped at t and resumed at t + 301000 ms gives a gap above 300000 and clears
        // the private key; resetting to zero stops a later resume without a stop from measuring
        // against an old time.
        long timeSinceLeft = System.currentTimeMillis() - mLeftActivityTimestampMillis;
        if (mLeftActivityTimestampMillis > 0 && timeSinceLeft > PASSWORD_TIMEOUT_MILLIS) {
            Log.d(TAG, "Private key cleared " + timeSinceLeft);
            mCrypto.clearMasterPrivateKey();
        }
        mLeftActivityTimestampMillis = 0;
    }

    public void onActivityStopped() {
        // Records when the user last left an activity; onActivityResumed reads and resets it.
        mLeftActivityTimestampMillis = System.currentTimeMillis();
    }

}
