// A stand-in for the Baidu map SDK's com.baidu.mapapi.model.LatLngBounds (no served jar):
// the smallest box holding every point given to its Builder.
package com.baidu.mapapi.model;

public class LatLngBounds
{
    public final LatLng southwest;

    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast)
    {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter()
    {
        if (southwest == null)
        {
            return null;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static class Builder
    {
        private double south = Double.NaN, west, north, east;

        public Builder include(LatLng p)
        {
            if (Double.isNaN(south))
            {
                south = north = p.latitude;
                west = east = p.longitude;
            }
            else
            {
                south = Math.min(south, p.latitude);
                north = Math.max(north, p.latitude);
                west = Math.min(west, p.longitude);
                east = Math.max(east, p.longitude);
            }
            return this;
        }

        /** With no point included the bounds are empty (both corners null). */
        public LatLngBounds build()
        {
            if (Double.isNaN(south))
            {
                return new LatLngBounds(null, null);
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
