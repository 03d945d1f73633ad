/*
 * Plain stand-in for Google sign-in's GoogleAuthUtil (Play services are not served here). The
 * token only names the device account it was asked for ("gauth-standin:" + account name), which
 * is what the cloud replacement in stubs/cloudserver reads to tell users apart.
 */
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    public static final String TOKEN_PREFIX = "gauth-standin:";

    public static String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account on this device was selected");
        }
        return TOKEN_PREFIX + accountName;
    }

    public static void invalidateToken(Context context, String token) {
    }
}
