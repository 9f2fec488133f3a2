/*
 * Stand-in for the AMap location SDK's AMapLocation, not the SDK: one location result. The
 * stand-in client only ever makes "no location" results: a non-zero error code, latitude and
 * longitude 0 and no city. Error code 0 means a fix, as the callers test.
 */
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final String city;

    AMapLocation(int errorCode, double latitude, double longitude, String city) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    /** 0 for a fix; anything else means there is no location. */
    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city of the fix; "" when there is none. */
    public String getCity() {
        return city;
    }
}
