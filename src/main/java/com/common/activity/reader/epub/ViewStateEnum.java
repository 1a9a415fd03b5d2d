/*
 * Three plain view states: books, notes or invisible.
 */
package com.common.activity.reader.epub;

public enum ViewStateEnum {
	books, notes, invisible
}
