package com.android.base.entity;

/**
 * An answer of the server holding data; status "0" is success, "1" a timed-out session.
 */
public class Data extends Entity {

    private static final long serialVersionUID = 1L;
}
