/*
 * Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location), not the SDK:
 * the callback through which AMapLocationClient delivers each location result. In this stand-in
 * every result is "no location" (a non-zero error code), because there is no location device.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
