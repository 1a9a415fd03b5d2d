package com.android.base.entity;

import java.io.Serializable;

/**
 * A resource (book, video, map) the reader opens.
 */
public class ResourceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    private String resourceUrl;

    public String getResourceUrl() {
        return resourceUrl;
    }
}
