/*
 * Stand-in for the AMap 3D map SDK's AMap controller (com.amap.api.maps), not the SDK: the map
 * behind a stand-in MapView, with no tiles and no drawing. It keeps the camera (zoom and target)
 * that moveCamera sets, the markers and lines added until clear(), and the listeners; as nothing
 * is drawn, no marker or info window is ever touched, so the click listeners are never called.
 * Marker.showInfoWindow() asks the InfoWindowAdapter for the window as the SDK would (and draws
 * nothing); Marker.destroy() takes the marker off.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Zoom level of a new map, before any moveCamera. */
    private static final float DEFAULT_ZOOM = 10f;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private float zoom = DEFAULT_ZOOM;
    private LatLng target = new LatLng(0, 0);
    private boolean trafficEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.contains(marker) && infoWindowAdapter != null
                    && infoWindowAdapter.getInfoWindow(marker) == null) {
                infoWindowAdapter.getInfoContents(marker);
            }
        }

        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
        }
    };

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            target = update.target;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }
}
