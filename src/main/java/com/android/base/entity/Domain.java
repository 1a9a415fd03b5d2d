/*
 * Serializable bean holding two strings, m3u8 and other, each read and written through a plain
 * getter and setter with no checks; both start null.
 */
package com.android.base.entity;

import java.io.Serializable;

public class Domain implements Serializable
{
    private String m3u8;

    private String other;

    public String getM3u8()
    {
        return m3u8;
    }

    public void setM3u8(String m3u8)
    {
        this.m3u8 = m3u8;
    }

    public String getOther()
    {
        return other;
    }

    public void setOther(String other)
    {
        this.other = other;
    }
}
