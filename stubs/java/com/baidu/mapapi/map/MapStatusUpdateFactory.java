// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory (no served jar).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory
{
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds)
    {
        return new MapStatusUpdate(null, bounds);
    }

    public static MapStatusUpdate zoomTo(float zoom)
    {
        return new MapStatusUpdate(zoom, null);
    }
}
