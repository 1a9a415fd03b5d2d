/*
 * Final TypedValue holding one float, compared with a tolerance.
 */
package com.elnovex.widget.inkBrowser.dom;

public final class FloatValue extends DefaultValue
{
	private float value;

	public int getType() 
    {
		return 6;
	}

	public float getFloat() 
    {
		return value;
	}

	public void setFloat(float value) 
    {
		this.value = value;
	}

	/**
	 * Equal only when the floats differ by strictly less than 1.0: 2.0 equals 2.9 but not 3.0.
	 */
	public boolean equals(Object ob)
	{
		boolean equal = false;
		if (ob instanceof FloatValue) {
			FloatValue other = (FloatValue) ob;
			equal = (Math.abs(this.value-other.value)<1.0f);
		}
		return equal;
	}
}
