/*
 * Serializer whose handle is obtained from a native constructor when created.
 */
package com.elnovex.widget.inkBrowser.isf;

import com.elnovex.widget.inkBrowser.domImpl.Serializer;

public class ISFSerializer extends Serializer {
    public ISFSerializer() {
        handle = ctor();
    }

    private static native int ctor();
}
