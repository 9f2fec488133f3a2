/*
 * Stand-in for the AMap 3D map SDK's UiSettings, not the SDK: the map's gesture and control
 * switches. The stand-in map has no gestures or controls, so the switches are only kept.
 */
package com.amap.api.maps;

public class UiSettings {

    private boolean rotateGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
