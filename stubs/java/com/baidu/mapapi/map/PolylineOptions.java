// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions (no served jar): a line's width, colour and points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions
{
    int width = 5;

    int color = 0xff000000;

    List<LatLng> points;

    public PolylineOptions width(int width)
    {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color)
    {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points)
    {
        this.points = points;
        return this;
    }
}
