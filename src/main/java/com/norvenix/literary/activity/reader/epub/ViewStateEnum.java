/*
 * Three constants, books, notes and invisible, with no fields or behaviour.
 */
package com.norvenix.literary.activity.reader.epub;

public enum ViewStateEnum {
    books,notes,invisible
}
