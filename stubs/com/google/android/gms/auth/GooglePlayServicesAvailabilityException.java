/* Plain stand-in for Google sign-in's GooglePlayServicesAvailabilityException (google-api-client-android loads it). */
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Carries a Play services status code with a recovery intent.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int mConnectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
