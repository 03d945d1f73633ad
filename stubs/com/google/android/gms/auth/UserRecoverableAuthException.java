/* Plain stand-in for Google sign-in's UserRecoverableAuthException (google-api-client-android loads it). */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
