package com.amazonaws.greengrass.authsdk;

/**
 * Thrown when an authorization request to the core could not be completed.
 */
public class AuthException extends Exception {

    /**
     * Create a new AuthException.
     *
     * @param message the detail message.
     */
    public AuthException(String message) {
        super(message);
    }

    /**
     * Create a new AuthException.
     *
     * @param message the detail message.
     * @param cause   the failure that caused it.
     */
    public AuthException(String message, Throwable cause) {
        // Keeps the cause, since the message alone may say only "Failed to execute: ".
        super(message, cause);
    }
}
