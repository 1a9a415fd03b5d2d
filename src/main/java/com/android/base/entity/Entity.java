package com.android.base.entity;

import java.io.Serializable;

/**
 * Base of the server's answers: the status of the answer and its message.
 */
public class Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String status;
    public String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
