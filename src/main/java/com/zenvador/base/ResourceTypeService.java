/*
 * Fills the caller's map with every ResourceType code, keyed by its decimal string; for example,
 * "6" maps to 6 for BOOK.
 */
package com.zenvador.base;

import java.util.Map;

/**
 * 资源类型公用的方法
 * 
 * 
 */
public class ResourceTypeService {

    public void resourceTypeToMap(Map<String, Integer> resourceType) {
        ResourceType[] rt = ResourceType.values();
        for (int i = 0; i < rt.length; i++) {
            resourceType.put(String.valueOf(rt[i].getValue()), rt[i].getValue());
        }
    }
}
