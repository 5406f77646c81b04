/*
 * Pairs a transport id with a track id, set through one of three constructors or through the
 * setters.
 */
package com.daltedor.huosuda_user.bean;

public class TransportSub {
    private long transportId;
    private long trackId;

    /**
     * Sets only the transport id, so trackId stays 0.
     */
    public TransportSub(long tid) {
        this.transportId = tid;
    }

    public TransportSub() {
    }

    public TransportSub(long transportId, long trackId) {
        this.transportId = transportId;
        this.trackId = trackId;
    }

    public long getTransportId() {
        return transportId;
    }

    public void setTransportId(long transportId) {
        this.transportId = transportId;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}
