// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (no served jar): takes the compass switch.
package com.baidu.mapapi.map;

public class UiSettings
{
    /**
     * Ignored here; the SDK shows or hides the map's compass.
     */
    public void setCompassEnabled(boolean enabled)
    {
    }
}
