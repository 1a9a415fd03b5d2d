// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection (no served jar): maps a LatLng to a
// screen point with a Web-Mercator projection around the map's centre (256 px world at zoom 0).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection
{
    private final MapStatus status;

    private final int width, height;

    Projection(MapStatus status, int width, int height)
    {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng p)
    {
        double scale = 256 * Math.pow(2, status.zoom);
        LatLng c = status.target != null ? status.target : new LatLng(0, 0);
        Point s = new Point();
        s.x = (int) Math.round(width / 2.0 + (x(p) - x(c)) * scale);
        s.y = (int) Math.round(height / 2.0 + (y(p) - y(c)) * scale);
        return s;
    }

    private static double x(LatLng p)
    {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p)
    {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
