/*
 * Stand-in for the AMap 3D map SDK's Marker, not the SDK: a marker that the stand-in map holds
 * but does not draw. It keeps its title, snippet and position; showInfoWindow() asks the map's
 * InfoWindowAdapter for the window as the SDK would, but nothing is drawn; destroy() takes it off
 * the map.
 */
package com.amap.api.maps.model;

public class Marker {

    /** The map that holds a marker: shows its info window, takes it off. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void remove(Marker marker);
    }

    private final Host host;
    private final String title;
    private final String snippet;
    private LatLng position;
    private float rotateAngle;

    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** A screen position: the stand-in map has no screen projection, so the position stays. */
    public void setPositionByPixels(int x, int y) {
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void showInfoWindow() {
        if (host != null) {
            host.showInfoWindow(this);
        }
    }

    /** Takes the marker off its map. */
    public void destroy() {
        if (host != null) {
            host.remove(this);
        }
    }
}
