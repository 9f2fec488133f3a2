/*
 * Stand-in for the AMap SDK's OfflineMapCity (com.amap.api.maps.offlinemap), not the SDK: one
 * city's offline map, its name and download state. The stand-in OfflineMapManager has none
 * downloaded, so it never hands one out.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

    private String city;
    private int state;

    public String getCity() {
        return city;
    }

    public int getState() {
        return state;
    }
}
