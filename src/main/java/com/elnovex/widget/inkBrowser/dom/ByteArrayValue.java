/*
 * TypedValue that wraps a byte array and keeps it by reference: the setter stores the given array
 * and the getter returns that same array.
 */
package com.elnovex.widget.inkBrowser.dom;

public class ByteArrayValue extends DefaultValue {
	private byte[] value;
	
	public ByteArrayValue() {
		
	}
	
	/**
	 * Allocates len zero-filled bytes. The no-arg constructor leaves the array null.
	 */
	public ByteArrayValue(int len) {
		this.value = new byte[len];
	}
	
	public int getType() {
		return FLOAT_ARRAY+1;
	}
	
	public byte[] getByteArray() {
		return value;
	}
	
	public void setByteArray(byte[] value) {
		this.value = value;
	}
	
	/**
	 * Equal when both hold the same reference, including both null, or equal-length arrays with
	 * identical bytes. Null against non-null is unequal.
	 */
	public boolean equals(Object ob) {
		boolean equal = false;
		if (ob instanceof ByteArrayValue) {
			ByteArrayValue other = (ByteArrayValue)ob;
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
