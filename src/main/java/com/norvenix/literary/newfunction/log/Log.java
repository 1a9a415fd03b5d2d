/*
 * Declares an empty public class with no fields or methods.
 */
package com.norvenix.literary.newfunction.log;

public class Log {

}
