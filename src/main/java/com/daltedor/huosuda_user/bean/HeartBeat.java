/*
 * Holds one heartbeat payload: a token, a map location and a sequence number. It is filled either
 * all at once through the three-argument constructor, or field by field through the setters after
 * the empty constructor.
 */
package com.daltedor.huosuda_user.bean;

public class HeartBeat {
    private String token;
    private MapPoint location;
    /**
     * 位置序号
     */
    private long sequence;

    public HeartBeat() {

    }

    public HeartBeat(String token, MapPoint location, long sequence){
        this.token = token;
        this.location = location;
        this.sequence = sequence;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public MapPoint getLocation() {
        return location;
    }

    public void setLocation(MapPoint location) {
        this.location = location;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
