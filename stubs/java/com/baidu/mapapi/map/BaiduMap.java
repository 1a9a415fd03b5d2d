// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (no served jar; the SDK draws with native code):
// keeps the map's status (zoom, centre) and its UiSettings, and projects points onto a view of the given size.
// Nothing is drawn; overlays added are dropped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class BaiduMap
{
    private final UiSettings uiSettings = new UiSettings();

    private final MapStatus status = new MapStatus(12f, null);

    private final int width, height;

    public BaiduMap(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    /** Applies the update at once: a zoom level, or bounds whose centre becomes the map's centre at a zoom that fits them. */
    public void animateMapStatus(MapStatusUpdate update)
    {
        if (update.zoom != null)
        {
            status.zoom = update.zoom;
        }
        LatLngBounds b = update.bounds;
        if (b != null && b.southwest != null)
        {
            status.target = b.getCenter();
            double span = Math.max(b.northeast.longitude - b.southwest.longitude, b.northeast.latitude - b.southwest.latitude);
            double px = Math.max(1, Math.min(width, height));
            status.zoom = span <= 0 ? 18f : (float) Math.min(18, Math.max(3, Math.log(px * 360 / (256 * span)) / Math.log(2)));
        }
    }

    /**
     * Returns nothing here, while the SDK's addOverlay returns the Overlay it puts on the map.
     */
    public void addOverlay(OverlayOptions options)
    {
    }

    public MapStatus getMapStatus()
    {
        return new MapStatus(status.zoom, status.target);
    }

    public Projection getProjection()
    {
        return new Projection(getMapStatus(), width, height);
    }
}
