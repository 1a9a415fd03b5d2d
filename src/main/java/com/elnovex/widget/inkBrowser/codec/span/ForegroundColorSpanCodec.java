/*
 * Serializes a ForegroundColorSpan as its single colour int under type id 10, plugging into the
 * typed hooks of SpanCodec.
 */
package com.elnovex.widget.inkBrowser.codec.span;

import android.text.style.ForegroundColorSpan;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ForegroundColorSpanCodec extends SpanCodec {

    @Override
    protected void writeValue(Object value, DataOutput output) throws IOException {
        writeColorSpan((ForegroundColorSpan)value, output);
    }

    @Override
    protected Object readValue(DataInput input) throws IOException {
        return readColorSpan(input);
    }

    @Override
    public int getTypeId() {
        return SpanConstants.FOREGROUND_COLOR_TYPE;
    }

    @Override
    public Class getSpanClass() {
        return ForegroundColorSpan.class;
    }

    /**
     * Exactly four bytes are written. readColorSpan reads the same single int back, so the two
     * must change together or later records in the stream would be misread.
     */
    protected void writeColorSpan(ForegroundColorSpan span, DataOutput output) 
                                                             throws IOException{
        output.writeInt(span.getForegroundColor());
    }

    protected ForegroundColorSpan readColorSpan(DataInput input) throws IOException {
        int color = input.readInt();
        return new ForegroundColorSpan(color);
    }

}
