// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (no served jar): keeps the compass switch.
package com.baidu.mapapi.map;

public class UiSettings
{
    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled)
    {
        compassEnabled = enabled;
    }
}
