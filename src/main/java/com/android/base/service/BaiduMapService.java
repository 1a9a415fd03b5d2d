/*
 * Wraps one BaiduMap so callers can toggle the compass, fit or zoom the view with animation, draw
 * polylines, and convert between map positions and screen points. Each call acts on the map passed
 * to the constructor.
 */
package com.android.base.service;

import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;

public class BaiduMapService
{
    private BaiduMap mBaiduMap;

    private UiSettings mUiSettings;

    public BaiduMapService(BaiduMap mBaiduMap)
    {
        this.mBaiduMap = mBaiduMap;
        // UiSettings is fetched once here and then reused by setCompass.
        this.mUiSettings = mBaiduMap.getUiSettings();
    }

    public void setCompass(boolean isShow)
    {
        mUiSettings.setCompassEnabled(isShow);
    }

    /**
     * Places content centred above a marker: x moves left by half the content width, and y moves
     * up by the content height plus preHeight. For example, marker (200,500), content 100x60 and
     * preHeight 20 give (150,420); integer division rounds down, so a width of 101 also shifts x
     * by 50.
     */
    public Point getCoordinate(Point markerPoint, int contentWidth, int contentHeight, int preWidth, int preHeight)
    {

        Point p = new Point();
        p.x = markerPoint.x - contentWidth / 2;
        p.y = markerPoint.y - contentHeight - preHeight;

        return p;
    }

    public void displayContainAllMarker(List<LatLng> points)
    {
        // Each point widens the bounds, and the map then animates so that all of them fit in view.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int size = points.size();
        for (int i = 0; i < size; i++)
        {
            builder = builder.include(points.get(i));
        }
        LatLngBounds bounds = builder.build();
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds);
        mBaiduMap.animateMapStatus(update);
    }

    public void paintLinePointToPoint(int lineWidth, int color, List<LatLng> points)
    {
        OverlayOptions ooPolyline = new PolylineOptions().width(lineWidth).color(color).points(points);
        mBaiduMap.addOverlay(ooPolyline);
    }

    /**
     * Returns true when the result's province is null or an empty string.
     */
    public boolean isOnAbroad(ReverseGeoCodeResult result)
    {

        return (result.getAddressDetail().province == null || "".equals(result.getAddressDetail().province));
    }

    /**
     * Animates to the given level and also returns the same update so the caller can reuse it.
     */
    public MapStatusUpdate zoomTo(float zoomSize)
    {
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomSize);
        mBaiduMap.animateMapStatus(msu);
        return msu;
    }

    public float getZoom()
    {
        return mBaiduMap.getMapStatus().zoom;
    }

    public Point getScreenLocation(LatLng latLng)
    {

        return mBaiduMap.getProjection().toScreenLocation(latLng);
    }
}
