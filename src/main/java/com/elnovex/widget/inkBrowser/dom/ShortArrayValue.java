/*
 * TypedValue that wraps a short array kept by reference: setShortArray replaces the stored array
 * and getShortArray returns it as is.
 */
package com.elnovex.widget.inkBrowser.dom;

public class ShortArrayValue extends DefaultValue {
	private short[] value;
	
	public ShortArrayValue() {
		
	}
	
	/**
	 * Allocates len zero shorts. The no-arg constructor leaves the array null, so getShortArray
	 * can return null.
	 */
	public ShortArrayValue(int len) {
		this.value = new short[len];
	}
	
	public int getType() {
		return INT_ARRAY+1;
	}
	
	public short[] getShortArray() {
		return value;
	}
	
	public void setShortArray(short[] value) {
		this.value = value;
	}
	
	public boolean equals(Object ob) {
		boolean equal = false;
		if (ob instanceof ShortArrayValue) {
			ShortArrayValue other = (ShortArrayValue)ob;
			equal = (this.value == other.value);
		}
		return equal;
	}

}
