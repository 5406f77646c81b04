package com.daltedor.huosuda_user.bean;

/**
 * A state change of a transport (body of roadtrace_state). createTime is epoch-ms text.
 */
public class TransportState {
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
}
