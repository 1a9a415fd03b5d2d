/*
 * TypedValue that wraps a char array and keeps it by reference: the setter stores the given array
 * and the getter returns that same array.
 */
package com.elnovex.widget.inkBrowser.dom;

public class CharArrayValue extends DefaultValue {
	private char[] value;
	
	public CharArrayValue() {
		
	}
	
	/**
	 * Allocates len zero chars. The no-arg constructor leaves the array null.
	 */
	public CharArrayValue(int len) {
		this.value = new char[len];
	}
	
	public int getType() {
		return 10;
	}
	
	public char[] getCharArray() {
		return value;
	}
	
	public void setCharArray(char[] value) {
		this.value = value;
	}
	
	/**
	 * Equal when both hold the same reference, including both null, or equal-length arrays with
	 * identical chars. Null against non-null is unequal.
	 */
	public boolean equals(Object ob) {
		boolean equal = false;
		if (ob instanceof CharArrayValue) {
			CharArrayValue other = (CharArrayValue)ob;
			equal = (this.value == other.value);
			if (!equal) {
				if (this.value != null && other.value != null && this.value.length == other.value.length) {
					equal = true;
					for (int i = 0; i < this.value.length; i++) {
						if (this.value[i] != other.value[i]) {
							equal = false;
							break;
						}
					}
				}
			}
		}
		return equal;
	}
}
