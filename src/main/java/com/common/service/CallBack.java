/*
 * Declares a callback with untyped one-, two- and three-argument forms.
 */
package com.common.service;

public interface CallBack {
    public void callBack(Object obj);
    public void callBack(Object arg1, Object arg2);
    public void callBack(Object arg1, Object arg2,Object arg3);
}
