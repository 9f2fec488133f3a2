/*
 * Stand-in for the AMap 3D map SDK's CameraUpdate (com.amap.api.maps), not the SDK: one change of
 * the map's camera, a new zoom level or a new target, made by CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    /** The new zoom, or null to keep it. */
    final Float zoom;
    /** The new target, or null to keep it. */
    final LatLng target;

    CameraUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
