/*
 * Bundles one upload of a transport's positions: the constructor fixes the ids, the sequence and
 * the points, setState may add a state afterwards, and toString reports the point count instead of
 * the coordinates.
 */
package com.daltedor.huosuda_user.bean;

import java.util.Arrays;
import java.util.List;

/**
 * A numbered batch of positions of one transport and track (body of roadtrace_transport).
 */
public class TransportLocation {
    private long transportId;
    private long trackId;
    private long sequence;
    private MapPoint[] locations;
    private String state;

    public TransportLocation(long transportId, long trackId, long sequence, List<MapPoint> points) {
        this.transportId = transportId;
        this.trackId = trackId;
        this.sequence = sequence;
        // The points are copied into an array, so later changes to the list do not alter this
        // batch; a null list throws here.
        this.locations = points.toArray(new MapPoint[0]);
    }

    public void setState(String state) {
        this.state = state;
    }

    public MapPoint[] getLocations() {
        return locations;
    }

    public long getTrackId() {
        return trackId;
    }

    @Override
    public String toString() {
        return "TransportLocation{transportId=" + transportId + ", trackId=" + trackId + ", sequence=" + sequence
                + ", points=" + (locations == null ? 0 : locations.length) + ", state=" + state + "}";
    }
}
