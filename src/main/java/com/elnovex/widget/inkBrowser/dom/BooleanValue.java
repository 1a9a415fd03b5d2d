/*
 * TypedValue that holds one boolean and overrides only the boolean getter and setter; two
 * instances are equal exactly when their booleans match.
 */
package com.elnovex.widget.inkBrowser.dom;

public class BooleanValue extends DefaultValue 
{
	private boolean value;

	public int getType() 
    {
		return 0;
	}

	public boolean getBoolean() 
    {
		return value;
	}

	public void setBoolean(boolean value) 
    {
		this.value = value;
	}

	public boolean equals(Object ob)
	{
		boolean equal = false;
		if (ob instanceof BooleanValue) {
			BooleanValue other = (BooleanValue) ob;
			equal = (this.value == other.value);
		}
		return equal;
	}
}
