/*
 * Checked exception that carries only a message; its constructor is package-private.
 */
package com.synenix.media_capture_and_editor;

public class SetupIncompleteException extends Exception {
    SetupIncompleteException(String message) {
        super(message);
    }
}
