// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus (no served jar): the map's zoom level and centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus
{
    public float zoom;

    public LatLng target;

    MapStatus(float zoom, LatLng target)
    {
        this.zoom = zoom;
        this.target = target;
    }
}
