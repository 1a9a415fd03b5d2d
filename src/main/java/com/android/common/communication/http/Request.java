package com.android.common.communication.http;

/**
 * A request to the server: its URL and the body to post (paramaters, may be empty).
 */
public class Request {

    /** Characters a URL of the app may hold as they are; '#' only before the query, where it cannot cut the JSON off. */
    private static final String URI_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            + "-._~:/?[]@!$&'()*+,;=";

    public String url;
    public String paramaters;

    /**
     * url must not be null: encode reads its bytes at once.
     */
    public Request(String url) {
        this(url, null);
    }

    /**
     * The URL may carry raw JSON in its query (JsonParametersService); the characters a URI may
     * not hold are percent-encoded as UTF-8 here.
     */
    public Request(String url, String paramaters) {
        this.url = encode(url);
        this.paramaters = paramaters;
    }

    /**
     * Works byte by byte on the UTF-8 form, so a non-ASCII character becomes one escape per byte:
     * "é" gives "%C3%A9", and a space gives "%20".
     */
    private static String encode(String url) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes = url.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        boolean query = false;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            char c = (char) (b & 0xff);
            // After the first '?', every '#' is written as "%23" so it stays part of the query.
            query |= c == '?';
            // an escape already in the URL ('%' and two hex digits) is kept as it is
            boolean escape = c == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0
                    && Character.digit(bytes[i + 2], 16) >= 0;
            if (escape || c < 0x80 && URI_CHARS.indexOf(c) >= 0 || c == '#' && !query) {
                sb.append(c);
            } else {
                // (b >> 4) sign-extends a negative byte, and the mask keeps only its high nibble:
                // 0xC3 gives 'C', then '3'.
                sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return sb.toString();
    }
}
