/*
 * Static entry points that return the concrete archive classes behind the document interfaces.
 * open wraps an existing archive in a DocumentReader, and create starts a new one with a
 * DocumentWriter.
 */
package com.elnovex.util.document;

import com.elnovex.util.document.impl.DocumentReader;
import com.elnovex.util.document.impl.DocumentWriter;

import java.io.File;
import java.io.IOException;

public abstract class DocumentFactory {
    public static ReadableDocument open(String path) throws IOException {
        return new DocumentReader(path);
    }
    
    public static ReadableDocument open(File file) throws IOException {
        return new DocumentReader(file);
    }
    
    /**
     * appName becomes the app segment of the namespace that the writer records when it is closed.
     */
    public static WritableDocument create(String path, String appName) throws IOException {
        return new DocumentWriter(path, appName);
    }
    
    public static WritableDocument create(File file, String appName) throws IOException {
        return new DocumentWriter(file, appName);
    }
}
