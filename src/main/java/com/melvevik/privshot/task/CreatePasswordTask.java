/*
 * Creates new master keys and saves them, protected by a password or PIN, to the master key file
 * off the UI thread while a modal progress dialog is shown. The outcome comes back as an exception
 * or null, so only the UI-thread step decides between tracking success and showing an error
 * dialog.
 */
package com.melvevik.privshot.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.melvevik.privshot.R;
import com.melvevik.privshot.ui.PasswordManager;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Tracker;

public class CreatePasswordTask extends AsyncTask<Void, Void, Exception>
{
    private final Context mContext;
    private final String mPassword;
    private final boolean mIsPin;
    private Crypto mCrypto = Crypto.getInstance();
    private ProgressDialog mProgressDialog;

    public CreatePasswordTask(Context context, String password, boolean isPin)
    {
        mContext = context;
        mPassword = password;
        mIsPin = isPin;
    }

    @Override
    protected void onPreExecute()
    {
        mProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.pleaseWait),
                mContext.getString(R.string.saving), true);
    }

    @Override
    protected Exception doInBackground(Void... input)
    {
        try
        {
            // Generation must come before the save, which is given only the file, the password and
            // the PIN flag, not the keys.
            mCrypto.generateMasterKeys();
            mCrypto.saveMasterKey(PasswordManager.getInstance().getMasterKeyFile(), mPassword, mIsPin);
            return null;
        }
        catch (Exception e)
        {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception e)
    {
        // The dialog is dismissed on both the success and the error path.
        mProgressDialog.dismiss();
        if (e == null)
        {
            Tracker.trackEvent("Password", "Create", "Success " + (mIsPin ? "PIN" : "Password"));
        }
        else
        {
            Utils.showErrorDialog(mContext, R.string.createMasterKeyError);
            Tracker.trackEvent("Password", "Create", "Error");
        }
    }
}
