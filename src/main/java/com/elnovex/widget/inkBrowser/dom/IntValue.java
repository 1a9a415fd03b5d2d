/*
 * Final TypedValue holding one int and overriding only the int accessors; it is equal to another
 * IntValue exactly when the ints match.
 */
package com.elnovex.widget.inkBrowser.dom;

public final class IntValue extends DefaultValue
{
	private int value;

	public int getType() 
    {
		return BYTE+1;
	}

	public int getInt() 
    {
		return value;
	}

	public void setInt(int value) 
    {
		this.value = value;
	}

	public boolean equals(Object ob)
	{
		boolean equal = false;
		if (ob instanceof IntValue) 
        {
			IntValue other = (IntValue) ob;
			equal = (this.value == other.value);
		}
		return equal;
	}
}
