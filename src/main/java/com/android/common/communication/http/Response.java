package com.android.common.communication.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The server's answer: the HTTP status code and the body.
 */
public class Response {

    /**
     * 0 is the field's value until a status is set, and getStringContent treats it like 200.
     */
    public int httpStatusCode;
    private byte[] content;

    /**
     * Keeps the array it is given, not a copy.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * @return the body as UTF-8 text, "" when there is none
     * @throws IOException when the server answered with an HTTP status other than 200
     */
    public String getStringContent() throws IOException {
        if (httpStatusCode != 0 && httpStatusCode != 200) {
            throw new IOException("HTTP status " + httpStatusCode);
        }
        if (content == null) {
            return "";
        }
        return new String(content, StandardCharsets.UTF_8);
    }
}
