/*
 * TypedValue that wraps an int array and keeps it by reference: the setter stores the given array
 * and the getter returns that same array.
 */
package com.elnovex.widget.inkBrowser.dom;

public class IntArrayValue extends DefaultValue {
	private int[] value;
	
	public IntArrayValue() {
		
	}
	
	/**
	 * Allocates len zero ints. The no-arg constructor leaves the array null.
	 */
	public IntArrayValue(int len) {
		this.value = new int[len];
	}
	
	public int getType() {
		return 12;
	}
	
	public int[] getIntArray() {
		return value;
	}
	
	public void setIntArray(int[] value) {
		this.value = value;
	}
	
	/**
	 * Equal when both hold the same reference, including both null, or equal-length arrays with
	 * identical ints. Null against non-null is unequal.
	 */
	public boolean equals(Object ob) {
		boolean equal = false;
		if (ob instanceof IntArrayValue) {
			IntArrayValue other = (IntArrayValue)ob;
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
