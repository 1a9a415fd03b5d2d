/*
 * Contract with one callback, lastrow, that takes no arguments.
 */
package com.norvenix.literary.activity.service;

public interface LoadMore {

    public void lastrow();
}
