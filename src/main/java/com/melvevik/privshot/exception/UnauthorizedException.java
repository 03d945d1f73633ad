/*
 * Checked exception that carries nothing beyond its own type.
 */
package com.melvevik.privshot.exception;

public class UnauthorizedException extends Exception {
}
