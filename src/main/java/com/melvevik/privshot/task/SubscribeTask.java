/*
 * Registers a user account with the API on a background thread while a modal progress dialog is
 * shown, then stores the returned user info and starts the upload service. onPreExecute shows the
 * dialog, doInBackground builds an add-user request carrying the client's master key pair and a
 * fixed plan string, and onPostExecute dismisses the dialog and reports success or failure. Any
 * exception in the background step is caught and handed to onPostExecute as the result.
 */
package com.melvevik.privshot.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.melvevik.privshot.R;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.model.AddUserRequest;
import com.melvevik.privshot.privShotApi.model.ClientInfo;
import com.melvevik.privshot.privShotApi.model.UserInfo;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Preferences;
import com.melvevik.privshot.utils.Tracker;

import java.security.PrivateKey;
import java.security.PublicKey;

public class SubscribeTask extends AsyncTask<Void, Void, Exception> {
    private final Context mContext;
    private final String mEmail;
    private PrivShotApi mPrivShotApi;
    private ProgressDialog mProgressDialog;

    public SubscribeTask(Context context, String email) {
        mContext = context;
        mEmail = email;
    }

    protected void onPreExecute() {
        mProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.pleaseWait), mContext.getString(R.string.subscribing), true);
    }

    protected Exception doInBackground(Void... params) {
        Exception result;
        try {
            mPrivShotApi = Utils.getApi(mContext, mEmail);
            AddUserRequest addUserRequest = new AddUserRequest();
            addUserRequest.setClientInfo(getClientInfo());
            addUserRequest.setPlan("storage_1_free");
            // User info is stored only if the call returns; any exception, including one thrown
            // while building the request, skips storage and ends up in onPostExecute.
            UserInfo userInfo = Utils.callApi(mPrivShotApi, mPrivShotApi.user().add(addUserRequest));
            Preferences.setUserInfo(userInfo);
            result = null;
        } catch (Exception e) {
            result = e;
        }
        return result;
    }

    protected void onPostExecute(Exception error) {
        // The dialog is closed before either branch runs, so it disappears on success and failure
        // alike.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (error == null) {
            Utils.startUploadService("Subscribed");
            Utils.showLongToast(R.string.subscribed);
            Tracker.trackEvent("Subscription", "Subscribed", "storage_1_free");
        } else {
            Tracker.trackEvent("Subscription", "Error", error.toString());
            Utils.showLongToast(R.string.networkError);
        }
    }

    /**
     * Both keys are read from the Crypto singleton, so they must already be loaded; a null key
     * throws on getEncoded inside doInBackground and is reported as a network error.
     * Base64.DEFAULT wraps the output into lines.
     */
    private ClientInfo getClientInfo() {
        PrivateKey clientPrivateKey = Crypto.getInstance().mMasterPrivateKey;
        PublicKey clientPublicKey = Crypto.getInstance().mMasterPublicKey;
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setClientPublicKeyBase64(Base64.encodeToString(clientPublicKey.getEncoded(), Base64.DEFAULT));
        clientInfo.setClientPrivateKeyBase64(Base64.encodeToString(clientPrivateKey.getEncoded(), Base64.DEFAULT));
        return clientInfo;
    }
}
