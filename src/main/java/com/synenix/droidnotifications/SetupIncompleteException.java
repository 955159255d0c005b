package com.synenix.droidnotifications;

/**
 * Thrown by the library's calls while its setup has not been completed.
 */
public class SetupIncompleteException extends Exception {
    /**
     * This is a checked exception, so every caller must catch or declare it.
     */
    public SetupIncompleteException(String message) {
        super(message);
    }
}
