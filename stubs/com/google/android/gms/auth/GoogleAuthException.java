/* Plain stand-in for Google sign-in's GoogleAuthException (Play services are not served here). */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
