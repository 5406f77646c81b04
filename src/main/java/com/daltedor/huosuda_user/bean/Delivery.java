/*
 * Holds one delivery's status, its creation time as epoch-ms text and its position; there are only
 * getters, so the values are set when the object is built, and toString prints all four fields.
 */
package com.daltedor.huosuda_user.bean;

/**
 * One delivery of a transport (items of roadtrace_properDelivery). createTime is epoch-ms text.
 */
public class Delivery {
    private String status;
    private String createTime;
    private double latitude;
    private double longitude;

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "Delivery{status=" + status + ", createTime=" + createTime + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
