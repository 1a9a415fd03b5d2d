/*
 * Checked exception for text operations, with the usual constructors: none, message, message with
 * cause, and cause alone.
 */
package com.elnovex.pennable.text;

public class TextException extends Exception {
    private static final long SERIAL_ID = 6851180881421570517L;

    public TextException() {
    }

    public TextException(String detailMessage) {
        super(detailMessage);
    }

    public TextException(String detailMessage, Throwable reason) {
        super(detailMessage, reason);
    }

    public TextException(Throwable throwable) {
        super(throwable);
    }
}
