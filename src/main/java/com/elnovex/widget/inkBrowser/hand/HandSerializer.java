package com.elnovex.widget.inkBrowser.hand;

import android.graphics.Path;
import android.graphics.Stroke;

import com.elnovex.widget.inkBrowser.domImpl.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Writes the hand note format that HandParser reads (the format is described there). Attribute 3
 * (path data) and 4 (stroke data) hold data handles: their points are written. The bytes of
 * image attributes (6) go to the image buffer, and the attribute keeps the image's index; the text
 * of attribute 5 is collected for the recovery text. Stroke data keeps its points and pressures
 * as one line (the outline of a merged stroke is kept in its path data).
 */
public class HandSerializer extends Serializer
{
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;
    private final ArrayDeque<Integer> openTags = new ArrayDeque<Integer>();
    private final ArrayList<byte[]> images = new ArrayList<byte[]>();
    private StringBuilder text;

    /**
     * The parser is the one the document was read with; nothing of it is needed to write.
     */
    public HandSerializer(HandParser parser)
    {
        if (parser != null)
            handle = parser.getHandle();
        reset();
    }

    @Override
    public void reset()
    {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        openTags.clear();
        images.clear();
        text = null;
    }

    @Override
    public void startDocument()
    {
        try {
            out.write(HandParser.MAGIC);
            out.writeByte(HandParser.VERSION);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void endDocument()
    {
        write(HandParser.EVENT_END_DOCUMENT);
    }

    @Override
    public void startTag(int tag)
    {
        openTags.push(bytes.size());
        write(HandParser.EVENT_START_TAG);
        writeInt(tag);
    }

    @Override
    public void endTag(int tag)
    {
        if (!openTags.isEmpty())
            openTags.pop();
        write(HandParser.EVENT_END_TAG);
        writeInt(tag);
    }

    @Override
    public void setAttribute(int attrName, int value)
    {
        try {
            if (attrName == 3 && value != 0) {
                attribute(attrName, HandParser.TYPE_PATH_DATA);
                Path path = new Path();
                Stroke.setPathData(path, value);
                writeFloats(Stroke.getPathPoints(path));
                byte[] verbs = Stroke.getPathVerbs(path);
                out.writeInt(verbs.length);
                out.write(verbs);
            } else if (attrName == 4 && value != 0) {
                attribute(attrName, HandParser.TYPE_STROKE_DATA);
                Stroke stroke = new Stroke();
                stroke.setStrokeData(value);
                writeFloats(stroke.getPoints());
                writeFloats(stroke.getPressure());
                stroke.rewind();
            } else {
                attribute(attrName, HandParser.TYPE_INT);
                out.writeInt(value);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setAttribute(int attrName, float value)
    {
        attribute(attrName, HandParser.TYPE_FLOAT);
        try {
            out.writeFloat(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setAttribute(int attrName, boolean value)
    {
        attribute(attrName, HandParser.TYPE_BOOLEAN);
        try {
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setAttribute(int attrName, byte[] value)
    {
        try {
            if (attrName == 6 && value != null) {
                attribute(attrName, HandParser.TYPE_IMAGE);
                out.writeInt(images.size());
                images.add(value);
            } else {
                attribute(attrName, HandParser.TYPE_BYTES);
                out.writeInt(value == null ? -1 : value.length);
                if (value != null)
                    out.write(value);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setAttribute(int attrName, char[] value)
    {
        attribute(attrName, HandParser.TYPE_CHARS);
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

    @Override
    public void setAttribute(int attrName, int[] value)
    {
        attribute(attrName, HandParser.TYPE_INTS);
        try {
            out.writeInt(value == null ? -1 : value.length);
            if (value != null)
                for (int v : value)
                    out.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setAttribute(int attrName, float[] value)
    {
        attribute(attrName, HandParser.TYPE_FLOATS);
        try {
            writeFloats(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] getBuffer()
    {
        return bytes.toByteArray();
    }

    private void attribute(int attrName, int type)
    {
        write(HandParser.EVENT_ATTRIBUTE);
        writeInt(attrName);
        write(type);
    }

    private void write(int b)
    {
        try {
            out.writeByte(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeInt(int v)
    {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeFloats(float[] value) throws IOException
    {
        out.writeInt(value == null ? -1 : value.length);
        if (value != null)
            for (float v : value)
                out.writeFloat(v);
    }

    /**
     * The images written so far: their count and sizes as 4-byte little-endian ints, then their
     * bytes; null when there is none.
     */
    public byte[] getLatencyBuffer()
    {
        if (images.isEmpty())
            return null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        writeIntLE(buffer, images.size());
        for (byte[] image : images)
            writeIntLE(buffer, image.length);
        for (byte[] image : images)
            buffer.write(image, 0, image.length);
        return buffer.toByteArray();
    }

    private static void writeIntLE(ByteArrayOutputStream buffer, int v)
    {
        buffer.write(v);
        buffer.write(v >> 8);
        buffer.write(v >> 16);
        buffer.write(v >> 24);
    }

    /**
     * No attribute of the format is media, so there is no media buffer.
     */
    public byte[] getMediaBuffer()
    {
        return null;
    }

    public int[] getImageIndex()
    {
        int[] sizes = new int[images.size()];
        for (int i = 0; i < sizes.length; i++)
            sizes[i] = images.get(i).length;
        return sizes;
    }

    public int[] getMediaIndex()
    {
        return new int[0];
    }

    /**
     * The texts written (attribute 5), one per line; null when there is none.
     */
    public String getText()
    {
        return text != null ? text.toString() : null;
    }

    /**
     * The storage index of the open element: the position of its start tag in the output.
     */
    public int getStorageIndex()
    {
        return openTags.isEmpty() ? -1 : openTags.peek();
    }
    public void copyNode(int s_index)
    {
        native_copyNode(handle,s_index);
    }
    public void resetBlock(){
    	native_resetBlock(handle);
    }
    public byte[] getBlockBuffer(){
    	return native_getBlockBuffer(handle);
    }
    public int getBlockStroke(){
    	return native_getBlockStroke(handle);
    }
    /**
     * Takes back the value returned by getBlockStroke.
     */
    public void releaseBlockStroke(int lock){
    	native_releaseBlockStroke(handle,lock);
    }
    public int[] getBlockIndex(){
    	return native_getBlockIndex(handle);
    }
    /**
     * Nothing native to release.
     */
    @Override
    protected void finalize()
    {
    }

    // Native methods of the incremental writer (copyNode and the block calls), which nothing
    // uses
    private static native byte[] native_getBlockBuffer(int handle);
    
    private static native int native_getBlockStroke(int handle);
    
    private static native int[] native_getBlockIndex(int handle);

    private static native void native_copyNode(int handle, int s_index);
    
    private static native void native_resetBlock(int handle);

    private static native void native_releaseBlockStroke(int handle,int lock);
}
