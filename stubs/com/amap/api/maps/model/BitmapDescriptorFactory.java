/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory, not the SDK: makes a marker image
 * from a drawable resource id.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
