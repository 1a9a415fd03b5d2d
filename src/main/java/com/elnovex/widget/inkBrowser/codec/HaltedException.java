/*
 * Unchecked exception that NodeTreeBuilder throws to abandon a conversion once HaltingThread
 * reports a halt.
 */
package com.elnovex.widget.inkBrowser.codec;

public class HaltedException extends RuntimeException {

    public HaltedException() {
        super();
    }

}
