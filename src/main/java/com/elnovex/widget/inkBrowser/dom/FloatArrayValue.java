/*
 * TypedValue that wraps a float array kept by reference, with tolerant element-wise equality.
 */
package com.elnovex.widget.inkBrowser.dom;

public class FloatArrayValue extends DefaultValue {
	private float[] value;
	
	public FloatArrayValue() {
		
	}
	
	/**
	 * Allocates len zero floats. The no-arg constructor leaves the array null.
	 */
	public FloatArrayValue(int len) {
		this.value = new float[len];
	}
	
	public int getType() {
		return 14;
	}
	
	public float[] getFloatArray() {
		return value;
	}
	
	public void setFloatArray(float[] value) {
		this.value = value;
	}
	
	/**
	 * Equal for the same reference, or for equal-length arrays whose elements each differ by at
	 * most 1.0. So {2.0, 5.0} equals {3.0, 5.5} but not {3.5, 5.0}.
	 */
	public boolean equals(Object ob) {
		boolean equal = false;
		if (ob instanceof FloatArrayValue) {
			FloatArrayValue other = (FloatArrayValue)ob;
			equal = (this.value == other.value);
			if (!equal) {
				if (this.value != null && other.value != null && this.value.length == other.value.length) {
					equal = true;
					for (int i = 0; i < this.value.length; i++) {
						if (Math.abs(this.value[i]-other.value[i]) > 1.0f) {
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
