/*
 * Base class for span codecs. writeObject and readObject cast the value and delegate to the typed
 * hooks, while the type id and the span class let a registry find a codec by either key.
 */
package com.elnovex.widget.inkBrowser.codec.span;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class SpanCodec<T> {

    public void writeObject(Object ob, DataOutput output) throws IOException {
        writeValue((T) ob, output);
    }

    public Object readObject(DataInput input) throws IOException {
        return readValue(input);
    }
    
    public abstract int getTypeId();

    protected abstract void writeValue(T value, DataOutput output) throws IOException;

    public abstract Class getSpanClass();
    
    protected abstract T readValue(DataInput input)throws IOException;
}
