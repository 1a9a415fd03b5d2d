// A stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (no served jar): what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions
{
}
