/*
 * Contract for a tagged value holding one boolean, byte, char, double, float, int, long, short or
 * String, or an array of one of those primitives. Each kind has its own getter and setter pair,
 * and getType reports the kind as an int. DefaultValue supplies no-op setters and default getters,
 * so an implementation overrides only its own pair.
 */
package com.elnovex.widget.inkBrowser.dom;

public interface TypedValue 
{
    /**
     * Array kinds take even codes and their scalar kinds take the next odd code, so BYTE_ARRAY is
     * 2 and BYTE is 3. STRING alone, at 16, has no array partner.
     */
    public static final int BOOLEAN_ARRAY = 0;
    public static final int BOOLEAN = 1;
    public static final int BYTE_ARRAY = 2;
    public static final int BYTE = 3;
    public static final int CHAR_ARRAY = 4;
    public static final int CHAR = 5;
    public static final int DOUBLE_ARRAY = 6;
    public static final int DOUBLE = 7;
    public static final int FLOAT_ARRAY = 8;
    public static final int FLOAT = 9;
    public static final int INT_ARRAY  = 10;
    public static final int INT = 11;
    public static final int LONG_ARRAY = 12;
    public static final int LONG = 13;
    public static final int SHORT_ARRAY = 14;
    public static final int SHORT = 15;
    public static final int STRING = 16;


    /**
     * Setters, and the getters below, come in pairs in the same order as the kind codes above.
     */
    public void setBooleanArray(boolean[] value);
    public void setBoolean(boolean value);
    public void setByteArray(byte[] value);
    public void setByte(byte value);
    public void setCharArray(char[] value);
    public void setChar(char value);
    public void setDoubleArray(double[] value);
    public void setDouble(double value);
    public void setFloatArray(float[] value);
    public void setFloat(float value);
    public void setIntArray(int[] value);
    public void setInt(int value);
    public void setLongArray(long[] value);
    public void setLong(long value);
    public void setShortArray(short[] value);
    public void setShort(short value);
    public void setString(String value);

    public boolean[] getBooleanArray();
    public boolean getBoolean();
    public byte[] getByteArray();
    public byte getByte();
    public char[] getCharArray();
    public char getChar();
    public double[] getDoubleArray();
    public double getDouble();
    public float[] getFloatArray();
    public float getFloat();
    public int[] getIntArray();
    public int getInt();
    public long[] getLongArray();
    public long getLong();
    public short[] getShortArray();
    public short getShort();
    public String getString();


    public int getType();

}
