/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptor, not the SDK: the image of a marker, kept
 * as the drawable resource it was made from (the stand-in map draws no markers).
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
