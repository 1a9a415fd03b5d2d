// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (no served jar):
// a change of zoom and/or centre, made by MapStatusUpdateFactory and applied by BaiduMap.animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate
{
    final Float zoom;

    final LatLngBounds bounds;

    MapStatusUpdate(Float zoom, LatLngBounds bounds)
    {
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
