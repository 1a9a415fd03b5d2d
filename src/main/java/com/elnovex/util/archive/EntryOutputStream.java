/*
 * Pass-through entry stream whose password, per-entry setup, header, trailer and level hooks do
 * nothing, so plain entries go straight to the wrapped stream; subclasses override the hooks they
 * need.
 */
package com.elnovex.util.archive;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EntryOutputStream extends FilterOutputStream {

    public EntryOutputStream(OutputStream out) {
        super(out);
    }

    public void setPassword(String password) {}

    public void prepareEntry(Object obj) throws IOException {}

    public void writeHeader() throws IOException {}

    public int writeTrailer() throws IOException {
        return 0;
    }

    public void setLevel(int level) {}

    String getPassword() {
        return null;
    }
}
