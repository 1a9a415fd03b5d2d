package com.elnovex.widget.inkBrowser.hand;

import android.graphics.Path;
import android.graphics.Stroke;

import com.elnovex.widget.inkBrowser.domImpl.Parser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Reads the hand note format that HandSerializer writes, as a stream of events: 3 start tag, 5
 * attribute, 4 end tag, 2 end of document, 6 error. The format is "HAND", a version byte, then
 * one record per event: the event byte, the int name and, for an attribute, a type byte and the
 * value (big-endian; arrays are an int length, -1 for null, then the items). Path and stroke
 * data are stored as their points and come back as new data handles; an image attribute holds
 * the index of the image in the image buffer.
 */
public class HandParser extends Parser {
    static final byte[] MAGIC = { 'H', 'A', 'N', 'D' };
    static final int VERSION = 1;

    static final int EVENT_END_DOCUMENT = 2;
    static final int EVENT_START_TAG = 3;
    static final int EVENT_END_TAG = 4;
    static final int EVENT_ATTRIBUTE = 5;
    static final int EVENT_ERROR = 6;

    static final int TYPE_INT = 0;
    static final int TYPE_FLOAT = 1;
    static final int TYPE_BOOLEAN = 2;
    static final int TYPE_BYTES = 3;
    static final int TYPE_CHARS = 4;
    static final int TYPE_INTS = 5;
    static final int TYPE_FLOATS = 6;
    static final int TYPE_PATH_DATA = 7;
    static final int TYPE_STROKE_DATA = 8;
    static final int TYPE_IMAGE = 9;

    private static int handleCount;

    private byte[] input;
    private ByteArrayInputStream bytes;
    private DataInputStream in;
    private int eventType = EVENT_ERROR;
    private int name;
    private int valueType;
    private Object value;
    private int dataHandle;
    private int storageIndex = -1;
    private final ArrayDeque<Integer> openTags = new ArrayDeque<Integer>();

    public HandParser() {
        synchronized (HandParser.class) {
            handle = ++handleCount;
        }
    }

    public int getHandle() {
        return handle;
    }

    @Override
    public void setInput(byte[] input) {
        this.input = input;
        reset();
    }

    @Override
    public void reset() {
        bytes = input == null ? null : new ByteArrayInputStream(input);
        in = bytes == null ? null : new DataInputStream(bytes);
        eventType = EVENT_ERROR;
        openTags.clear();
        storageIndex = -1;
        value = null;
    }

    /**
     * Reads the header and returns the first event.
     */
    public int start() {
        reset();
        try {
            if (in == null) {
                return eventType = EVENT_ERROR;
            }
            for (byte b : MAGIC) {
                if (in.readByte() != b) {
                    return eventType = EVENT_ERROR;
                }
            }
            if (in.readUnsignedByte() != VERSION) {
                return eventType = EVENT_ERROR;
            }
        } catch (IOException e) {
            return eventType = EVENT_ERROR;
        }
        return next();
    }

    @Override
    public int getEventType() {
        return eventType;
    }

    @Override
    public int next() {
        if (eventType == EVENT_END_DOCUMENT || in == null) {
            return eventType;
        }
        value = null;
        dataHandle = 0;
        try {
            int position = input.length - bytes.available();
            int event = in.readUnsignedByte();
            switch (event) {
            case EVENT_START_TAG:
                name = in.readInt();
                openTags.push(position);
                break;
            case EVENT_END_TAG:
                name = in.readInt();
                storageIndex = openTags.isEmpty() ? -1 : openTags.pop();
                break;
            case EVENT_ATTRIBUTE:
                name = in.readInt();
                readValue();
                break;
            case EVENT_END_DOCUMENT:
                break;
            default:
                event = EVENT_ERROR;
                break;
            }
            return eventType = event;
        } catch (IOException e) {
            return eventType = EVENT_ERROR;
        }
    }

    private void readValue() throws IOException {
        valueType = in.readUnsignedByte();
        int n;
        switch (valueType) {
        case TYPE_INT:
        case TYPE_IMAGE:
            value = in.readInt();
            break;
        case TYPE_FLOAT:
            value = in.readFloat();
            break;
        case TYPE_BOOLEAN:
            value = in.readBoolean();
            break;
        case TYPE_BYTES:
            n = in.readInt();
            if (n >= 0) {
                byte[] b = new byte[n];
                in.readFully(b);
                value = b;
            }
            break;
        case TYPE_CHARS:
            n = in.readInt();
            if (n >= 0) {
                char[] c = new char[n];
                for (int i = 0; i < n; i++) {
                    c[i] = in.readChar();
                }
                value = c;
            }
            break;
        case TYPE_INTS:
            n = in.readInt();
            if (n >= 0) {
                int[] a = new int[n];
                for (int i = 0; i < n; i++) {
                    a[i] = in.readInt();
                }
                value = a;
            }
            break;
        case TYPE_FLOATS:
            value = readFloats();
            break;
        case TYPE_PATH_DATA: {
            float[] points = readFloats();
            n = in.readInt();
            byte[] verbs = new byte[n];
            in.readFully(verbs);
            value = new Object[] { points, verbs };
            break;
        }
        case TYPE_STROKE_DATA: {
            float[] points = readFloats();
            float[] pressure = readFloats();
            value = new Object[] { points, pressure };
            break;
        }
        default:
            throw new IOException("unknown value type " + valueType);
        }
    }

    private float[] readFloats() throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        float[] a = new float[n];
        for (int i = 0; i < n; i++) {
            a[i] = in.readFloat();
        }
        return a;
    }

    @Override
    public int getName() {
        return name;
    }

    /**
     * The storage index of the element whose end tag was read last: the position of its start
     * tag in the input.
     */
    public int getStorageIndex() {
        return storageIndex;
    }

    /**
     * An int value; for path or stroke data, a new data handle holding the stored points.
     */
    public int getInt() {
        if (valueType == TYPE_PATH_DATA || valueType == TYPE_STROKE_DATA) {
            if (dataHandle == 0) {
                dataHandle = valueType == TYPE_PATH_DATA ? newPathData() : newStrokeData();
            }
            return dataHandle;
        }
        return value instanceof Integer ? (Integer) value : 0;
    }

    private int newPathData() {
        Object[] v = (Object[]) value;
        Path path = Stroke.createPath((float[]) v[0], (byte[]) v[1]);
        int data = Stroke.newPathData();
        Stroke.getPathData(path, data);
        return data;
    }

    private int newStrokeData() {
        Object[] v = (Object[]) value;
        float[] points = (float[]) v[0];
        float[] pressure = (float[]) v[1];
        Stroke stroke = new Stroke();
        for (int i = 0; i < points.length / 2; i++) {
            float p = pressure != null && i < pressure.length ? pressure[i] : 1f;
            if (i == 0) {
                stroke.moveTo(points[0], points[1], p);
            } else {
                stroke.lineTo(points[i * 2], points[i * 2 + 1], p);
            }
        }
        int data = stroke.getStrokeData();
        stroke.rewind();
        return data;
    }

    public float getFloat() {
        return value instanceof Float ? (Float) value : 0f;
    }

    public boolean getBoolean() {
        return value instanceof Boolean && (Boolean) value;
    }

    public byte[] getByteArray() {
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public char[] getCharArray() {
        return value instanceof char[] ? (char[]) value : null;
    }

    public int[] getIntArray() {
        return value instanceof int[] ? (int[]) value : null;
    }

    public float[] getFloatArray() {
        return value instanceof float[] ? (float[]) value : null;
    }

    @Override
    public int getIntValue() {
        return getInt();
    }

    @Override
    public float getFloatValue() {
        return getFloat();
    }

    @Override
    public boolean getBooleanValue() {
        return getBoolean();
    }

    @Override
    public byte[] getByteArrayValue() {
        return getByteArray();
    }

    @Override
    public char[] getCharArrayValue() {
        return getCharArray();
    }

    @Override
    public int[] getIntArrayValue() {
        return getIntArray();
    }

    @Override
    public float[] getFloatArrayValue() {
        return getFloatArray();
    }

    /**
     * Nothing native to release.
     */
    @Override
    protected void finalize() {
    }
}
