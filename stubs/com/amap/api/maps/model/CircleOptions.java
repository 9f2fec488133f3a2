/*
 * Stand-in for the AMap 3D map SDK's CircleOptions, not the SDK: the settings of a circle (only
 * its z-index is ever set). The stand-in map draws no circles.
 */
package com.amap.api.maps.model;

public class CircleOptions {

    private float zIndex;

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
