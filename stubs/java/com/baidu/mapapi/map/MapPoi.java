// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// a point of interest on the map. The stand-in draws none, so none is ever clicked.
package com.baidu.mapapi.map;

public class MapPoi {
}
