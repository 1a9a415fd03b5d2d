/*
 * Parser whose handle comes from a native constructor; readStroke passes that handle with an ISF
 * value and a path-data handle to native code.
 */
package com.elnovex.widget.inkBrowser.isf;

import com.elnovex.widget.inkBrowser.domImpl.Parser;

public class ISFParser extends Parser {

    public ISFParser() {
        handle = ctor();
    }
    
    private static native int ctor();

    public void readStroke(int nIsf, int nPathData) {
        native_getIsfStroke(handle, nIsf, nPathData);
    }

    private static native void native_getIsfStroke(int handle, int nIsf, int nPathData);
}
