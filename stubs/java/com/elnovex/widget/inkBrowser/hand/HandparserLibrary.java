// A stand-in for the native library "handparser" (not in the tree): the ink SDK's hand note format.
package com.elnovex.widget.inkBrowser.hand;

import android.graphics.Path;
import android.graphics.Stroke;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the native "handparser" library (libhandparser.so, not in the tree) behind
 * HandParser, HandSerializer and their bases domImpl.Parser and domImpl.Serializer: the hand note
 * format in Java. Parsers and serializers are addressed by int handles. The format is "HAND", a
 * version byte, then one record per event: the event byte (3 start tag, 4 end tag, 5 attribute,
 * 2 end of document; the parser gives 6 on an error), the int name and, for an attribute, a type
 * byte and the value (big-endian; arrays are an int length, -1 for null, then the items). Path
 * data (attribute 3) and stroke data (4) are data handles of android.graphics.Stroke: their points
 * are stored and come back as new data handles. The bytes of an image attribute (6) go to the
 * image buffer and the record keeps the image's index; the text of attribute 5 makes the recovery
 * text. The storage index of an element is the position of its start tag.
 */
public final class HandparserLibrary {
    private static final byte[] MAGIC = { 'H', 'A', 'N', 'D' };
    private static final int VERSION = 1;

    private static final int EVENT_END_DOCUMENT = 2;
    private static final int EVENT_START_TAG = 3;
    private static final int EVENT_END_TAG = 4;
    private static final int EVENT_ATTRIBUTE = 5;
    private static final int EVENT_ERROR = 6;

    private static final int TYPE_INT = 0;
    private static final int TYPE_FLOAT = 1;
    private static final int TYPE_BOOLEAN = 2;
    private static final int TYPE_BYTES = 3;
    private static final int TYPE_CHARS = 4;
    private static final int TYPE_INTS = 5;
    private static final int TYPE_FLOATS = 6;
    private static final int TYPE_PATH_DATA = 7;
    private static final int TYPE_STROKE_DATA = 8;
    private static final int TYPE_IMAGE = 9;

    private static final HashMap<Integer, Object> HANDLES = new HashMap<Integer, Object>();
    private static int nextHandle = 1;

    private HandparserLibrary() {
    }

    /**
     * Nothing to load: the library is this class.
     */
    static void load() {
    }

    private static synchronized int add(Object o) {
        int handle = nextHandle++;
        HANDLES.put(handle, o);
        return handle;
    }

    static int newParser() {
        return add(new Reader());
    }

    static int newSerializer() {
        return add(new Writer());
    }

    public static synchronized Reader parser(int handle) {
        return (Reader) HANDLES.get(handle);
    }

    public static synchronized Writer serializer(int handle) {
        return (Writer) HANDLES.get(handle);
    }

    public static synchronized void release(int handle) {
        HANDLES.remove(handle);
    }

    /** A parser: reads the events of its input one at a time. */
    public static final class Reader {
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

        public void setInput(byte[] input) {
            this.input = input;
        }

        /**
         * Reads the header and returns the first event.
         */
        int start() {
            bytes = input == null ? null : new ByteArrayInputStream(input);
            in = bytes == null ? null : new DataInputStream(bytes);
            eventType = EVENT_ERROR;
            openTags.clear();
            storageIndex = -1;
            try {
                if (in == null) {
                    return eventType;
                }
                for (byte b : MAGIC) {
                    if (in.readByte() != b) {
                        return eventType;
                    }
                }
                if (in.readUnsignedByte() != VERSION) {
                    return eventType;
                }
            } catch (IOException e) {
                return eventType;
            }
            return next();
        }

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
                byte[] verbs = new byte[in.readInt()];
                in.readFully(verbs);
                value = new Object[] { points, verbs };
                break;
            }
            case TYPE_STROKE_DATA:
                value = new Object[] { readFloats(), readFloats() };
                break;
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

        public int getName() {
            return name;
        }

        /**
         * The storage index of the element whose end tag was read last.
         */
        int getStorageIndex() {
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
    }

    /** A serializer: writes the events it is given, with the images and text beside. */
    public static final class Writer {
        private ByteArrayOutputStream bytes;
        private DataOutputStream out;
        private final ArrayDeque<Integer> openTags = new ArrayDeque<Integer>();
        private final ArrayList<byte[]> images = new ArrayList<byte[]>();
        private StringBuilder text;

        Writer() {
            reset();
        }

        public void reset() {
            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            openTags.clear();
            images.clear();
            text = null;
        }

        public void startDocument() {
            try {
                out.write(MAGIC);
                out.writeByte(VERSION);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void endDocument() {
            write(EVENT_END_DOCUMENT);
        }

        public void startTag(int tag) {
            openTags.push(bytes.size());
            write(EVENT_START_TAG);
            writeInt(tag);
        }

        public void endTag(int tag) {
            if (!openTags.isEmpty())
                openTags.pop();
            write(EVENT_END_TAG);
            writeInt(tag);
        }

        public void attribute(int attrName, int value) {
            try {
                if (attrName == 3 && value != 0) {
                    record(attrName, TYPE_PATH_DATA);
                    Path path = new Path();
                    Stroke.setPathData(path, value);
                    writeFloats(Stroke.getPathPoints(path));
                    byte[] verbs = Stroke.getPathVerbs(path);
                    out.writeInt(verbs.length);
                    out.write(verbs);
                } else if (attrName == 4 && value != 0) {
                    record(attrName, TYPE_STROKE_DATA);
                    Stroke stroke = new Stroke();
                    stroke.setStrokeData(value);
                    writeFloats(stroke.getPoints());
                    writeFloats(stroke.getPressure());
                    stroke.rewind();
                } else {
                    record(attrName, TYPE_INT);
                    out.writeInt(value);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void attribute(int attrName, float value) {
            record(attrName, TYPE_FLOAT);
            try {
                out.writeFloat(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void attribute(int attrName, boolean value) {
            record(attrName, TYPE_BOOLEAN);
            try {
                out.writeBoolean(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void attribute(int attrName, byte[] value) {
            try {
                if (attrName == 6 && value != null) {
                    record(attrName, TYPE_IMAGE);
                    out.writeInt(images.size());
                    images.add(value);
                } else {
                    record(attrName, TYPE_BYTES);
                    out.writeInt(value == null ? -1 : value.length);
                    if (value != null)
                        out.write(value);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void attribute(int attrName, char[] value) {
            record(attrName, TYPE_CHARS);
            try {
                out.writeInt(value == null ? -1 : value.length);
                if (value != null) {
                    for (char c : value)
                        out.writeChar(c);
                    if (attrName == 5) {
                        if (text == null)
                            text = new StringBuilder();
                        else
                            text.append('\n');
                        text.append(value);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void attribute(int attrName, int[] value) {
            record(attrName, TYPE_INTS);
            try {
                out.writeInt(value == null ? -1 : value.length);
                if (value != null)
                    for (int v : value)
                        out.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void attribute(int attrName, float[] value) {
            record(attrName, TYPE_FLOATS);
            try {
                writeFloats(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public byte[] getBuffer() {
            return bytes.toByteArray();
        }

        private void record(int attrName, int type) {
            write(EVENT_ATTRIBUTE);
            writeInt(attrName);
            write(type);
        }

        private void write(int b) {
            try {
                out.writeByte(b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private void writeInt(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private void writeFloats(float[] value) throws IOException {
            out.writeInt(value == null ? -1 : value.length);
            if (value != null)
                for (float v : value)
                    out.writeFloat(v);
        }

        /**
         * The images written so far, as their count and sizes (4-byte little-endian ints) and then
         * their bytes; null when there is none.
         */
        byte[] getLatencyBuffer() {
            return buffer(images);
        }

        /**
         * No attribute that the ink SDK writes is media, so there is none.
         */
        byte[] getMediaBuffer() {
            return null;
        }

        int[] getImageIndex() {
            return sizes(images);
        }

        int[] getMediaIndex() {
            return new int[0];
        }

        /**
         * The texts written (attribute 5), one per line; null when there is none.
         */
        char[] getText() {
            return text != null ? text.toString().toCharArray() : null;
        }

        /**
         * The storage index of the open element.
         */
        int getStorageIndex() {
            return openTags.isEmpty() ? -1 : openTags.peek();
        }

        private static byte[] buffer(ArrayList<byte[]> items) {
            if (items.isEmpty())
                return null;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            writeIntLE(buffer, items.size());
            for (byte[] item : items)
                writeIntLE(buffer, item.length);
            for (byte[] item : items)
                buffer.write(item, 0, item.length);
            return buffer.toByteArray();
        }

        private static int[] sizes(ArrayList<byte[]> items) {
            int[] sizes = new int[items.size()];
            for (int i = 0; i < sizes.length; i++)
                sizes[i] = items.get(i).length;
            return sizes;
        }

        private static void writeIntLE(ByteArrayOutputStream buffer, int v) {
            buffer.write(v);
            buffer.write(v >> 8);
            buffer.write(v >> 16);
            buffer.write(v >> 24);
        }
    }
}
