/*
 * Abstract base for the concrete typed values. It leaves getType unimplemented, so each subclass
 * supplies getType and overrides just the getter and setter of the kind it stores. Calling another
 * kind's accessor does not convert: for example setInt on a BooleanValue is dropped and getInt on
 * it returns 0.
 */
package com.elnovex.widget.inkBrowser.dom;

/**
 * Base value: setters of unsupported types are ignored and getters return defaults.
 */
public abstract class DefaultValue implements TypedValue
{
    /**
     * Every setter has an empty body, so storing the wrong kind raises no exception.
     */
    public void setBooleanArray(boolean[] value)
    {
    }

    public void setBoolean(boolean value)
    {
    }

    public void setByteArray(byte[] value)
    {
    }

    public void setByte(byte value)
    {
    }

    public void setCharArray(char[] value)
    {
    }

    public void setChar(char value)
    {
    }

    public void setDoubleArray(double[] value)
    {
    }

    public void setDouble(double value)
    {
    }

    public void setFloatArray(float[] value)
    {
    }

    public void setFloat(float value)
    {
    }

    public void setIntArray(int[] value)
    {
    }

    public void setInt(int value)
    {
    }

    public void setLongArray(long[] value)
    {
    }

    public void setLong(long value)
    {
    }

    public void setShortArray(short[] value)
    {
    }

    public void setShort(short value)
    {
    }

    public void setString(String value)
    {
    }

    /**
     * Array and String getters return null, and scalar getters return false or 0. A caller
     * therefore cannot tell a stored zero from a mismatched kind, and must null-check array
     * results.
     */
    public boolean[] getBooleanArray()
    {
        return null;
    }

    public boolean getBoolean()
    {
        return false;
    }

    public byte[] getByteArray()
    {
        return null;
    }

    public byte getByte()
    {
        return 0;
    }

    public char[] getCharArray()
    {
        return null;
    }

    public char getChar()
    {
        return 0;
    }

    public double[] getDoubleArray()
    {
        return null;
    }

    public double getDouble()
    {
        return 0;
    }

    public float[] getFloatArray()
    {
        return null;
    }

    public float getFloat()
    {
        return 0;
    }

    public int[] getIntArray()
    {
        return null;
    }

    public int getInt()
    {
        return 0;
    }

    public long[] getLongArray()
    {
        return null;
    }

    public long getLong()
    {
        return 0;
    }

    public short[] getShortArray()
    {
        return null;
    }

    public short getShort()
    {
        return 0;
    }

    public String getString()
    {
        return null;
    }
}
