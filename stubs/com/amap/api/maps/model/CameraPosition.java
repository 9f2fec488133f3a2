/*
 * Stand-in for the AMap 3D map SDK's CameraPosition, not the SDK: where the map looks (target)
 * and its zoom level, as last set through moveCamera.
 */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
