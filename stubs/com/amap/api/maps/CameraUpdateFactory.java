/*
 * Stand-in for the AMap 3D map SDK's CameraUpdateFactory, not the SDK: makes the camera changes
 * that AMap.moveCamera applies (zoom to a level, look at a point).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom, null);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(null, target);
    }
}
