// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions (no served jar): a line, of which nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions
{
    public PolylineOptions width(int width)
    {
        return this;
    }

    public PolylineOptions color(int color)
    {
        return this;
    }

    public PolylineOptions points(List<LatLng> points)
    {
        return this;
    }
}
