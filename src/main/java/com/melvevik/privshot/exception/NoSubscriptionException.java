/*
 * Checked exception that carries nothing beyond its own type.
 */
package com.melvevik.privshot.exception;

public class NoSubscriptionException extends Exception {
}
