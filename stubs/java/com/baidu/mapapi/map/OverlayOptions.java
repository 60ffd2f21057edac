// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// what BaiduMap.addOverlay draws (only markers here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
