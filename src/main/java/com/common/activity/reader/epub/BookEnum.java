/*
 * Two plain constants, first and second, with no fields or methods.
 */
package com.common.activity.reader.epub;

public enum BookEnum {
	first, second
}
