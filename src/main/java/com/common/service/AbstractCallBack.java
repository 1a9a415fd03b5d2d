/*
 * Gives every CallBack method an empty body, so a subclass overrides only the arity it uses.
 */
package com.common.service;

public abstract class AbstractCallBack implements CallBack {
    @Override
    public void callBack(Object obj){}

    @Override
    public void callBack(Object arg1, Object arg2){}

    @Override
    public void callBack(Object arg1, Object arg2, Object arg3) {
    }
}
