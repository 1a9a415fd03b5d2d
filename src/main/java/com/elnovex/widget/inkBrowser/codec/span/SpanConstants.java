/*
 * Holds the numeric span type ids stored at the head of each serialized span record.
 */
package com.elnovex.widget.inkBrowser.codec.span;

import java.io.DataOutput;

public abstract class SpanConstants  {
    public static void writeSpan(Object ob, int start, int end, DataOutput ouput){
    }
    
    public static int FOREGROUND_COLOR_TYPE = 10;
}
