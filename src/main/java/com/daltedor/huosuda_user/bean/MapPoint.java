package com.daltedor.huosuda_user.bean;

/**
 * One map position. The constructor takes longitude first, then latitude.
 */
public class MapPoint {
    private double longitude;
    private double latitude;

    public MapPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
