/*
 * Stand-in for the AMap 3D map SDK's LatLng (com.amap.api.maps.model), not the SDK: a latitude
 * and longitude pair, in degrees.
 */
package com.amap.api.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
