/*
 * Stand-in for the AMap 3D map SDK's MapView, not the SDK: a plain View that shows only a flat
 * background (no tiles, no markers: there is no map renderer here). It hands out one stand-in
 * AMap, and its lifecycle calls (onCreate/onResume/onPause/onSaveInstanceState/onDestroy) have
 * nothing to start or stop.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private static final int BACKGROUND = 0xffe8e4dc;

    private AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(BACKGROUND);
        }
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap();
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map = null;
    }
}
