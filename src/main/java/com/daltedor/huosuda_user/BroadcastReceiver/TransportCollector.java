/*
 * Thins a stream of vehicle positions into a buffer of points spaced more than 10 m apart, moving
 * a marker and the map camera to each position that changed. It drains the buffer into numbered
 * TransportLocation batches. collect() and getLocations() both lock this, so each point added
 * between drains lands in exactly one batch. Each batch's sequence and serialized RoadTraceMessage
 * are saved in SharedPreferences, keyed by transport and track, and the constructor reads the
 * sequence back so numbering continues across instances.
 */
package com.daltedor.huosuda_user.BroadcastReceiver;

import android.location.Location;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.bean.MapPoint;
import com.daltedor.huosuda_user.bean.RoadTraceMessage;
import com.daltedor.huosuda_user.bean.TransportLocation;
import com.daltedor.huosuda_user.bean.TransportLocationState;
import com.daltedor.huosuda_user.utils.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

/**
 *
 *   describe: 车辆轨迹收集类，用于收集、存储、获取车辆运输轨迹点
 *
 */
public class TransportCollector {
    private static final String TAG = "ws:TransportCollector";
    private long transportId;
    private long trackId;
    private long sequence;
    /**
     * Last kept position, the reference for distance checks; it changes only when a point is kept.
     */
    private MapPoint point;
    private List<MapPoint> points;
    private static double MAX_DISTANCE = 10;
    private Marker moveMarker;
    private AMap map;

    public TransportCollector(AMap map, long transportId, long trackId) {
        this.transportId = transportId;
        this.trackId = trackId;
        this.points = new LinkedList();

        this.map = map;
        this.sequence = SharedPreferences.getInstance().getLong("collector" + transportId + "_" + trackId);
    }

    public void collect(MapPoint point) {
        Log.i(TAG, "collect: point=" + new Gson().toJson(point));
        synchronized (this) {
            // The very first position only becomes the reference: it is neither buffered nor
            // drawn.
            if (this.points.isEmpty() && this.point == null) {
                this.point = point;
            } else {
                // Distances are in metres. Example: with the reference at A, a point 5 m away
                // moves the marker but is dropped, and one 12 m away is buffered and becomes the
                // new reference, so small steps add up until they pass 10 m from A.
                double dis = distance(point, this.point);
                if (dis > 0.1) {
                    moveMarker(point);
                }
                if (dis > MAX_DISTANCE) {
                    this.points.add(point);
                    this.point = point;
                }
            }
        }
    }

    /**
     * Replaces the single vehicle marker and centres the camera on it at zoom level 15.
     */
    private void moveMarker(MapPoint point){
        LatLng latLng = new LatLng(point.getLatitude(),point.getLongitude());
        if (this.moveMarker != null){
            this.moveMarker.remove();
        }
        //添加车辆当前位置标记
        this.moveMarker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_bus)));
        // 构造CameraUpdate对象
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLatitude(), point.getLongitude()), 15);
        // 改变地图状态
        map.moveCamera(update);
    }

    public TransportLocation getLocations() {
        synchronized (this) {
            if (!this.points.isEmpty()) {
                TransportLocation locations;
                // The sequence advances only when a batch is produced; an empty buffer returns
                // null and leaves it unchanged. Batch 1 for a transport and track is marked as
                // departure and later batches as running.
                sequence += 1;
                locations = new TransportLocation(this.transportId, this.trackId, this.sequence, this.points);
                // A fresh list takes over buffering, so the drained points stay with this batch.
                this.points = new LinkedList();
                if (sequence == 1L) {
                    locations.setState(TransportLocationState.TRANSPORT_DEPORT.toString());
                } else {
                    locations.setState(TransportLocationState.TRANSPORT_RUNNING.toString());
                }
                RoadTraceMessage<TransportLocation> message = new RoadTraceMessage(RoadTraceMessage.ROADTRACE_TRANSPORT, SharedPreferences.getInstance().getString("myToken"), locations);
                // Stored under transportId_trackId_sequence, one entry per batch.
                SharedPreferences.getInstance().setString(this.transportId + "_" + this.trackId + "_" + sequence, new Gson().toJson(message));
                SharedPreferences.getInstance().setLong("collector" + this.transportId + "_" + this.trackId, this.sequence);
                return locations;
            }
        }
        return null;
    }

    private double distance(MapPoint one, MapPoint two) {
        float[] results = new float[1];
        Location.distanceBetween(one.getLatitude(), one.getLongitude(), two.getLatitude(), two.getLongitude(), results);
        return results[0];
    }
}
