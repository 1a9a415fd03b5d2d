/*
 * Two constants, first and second, with no fields or behaviour.
 */
package com.norvenix.literary.activity.reader.epub;

public enum BookEnum {
    first,second
}
