// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.maps.utils.overlay;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A marker that moves along its points at an even speed over the total duration, stepping every
 * TICK ms on the main looper and reporting the distance left (metres) after each step.
 */
public class SmoothMoveMarker {
    private static final long TICK = 100;
    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDescriptor descriptor;
    private final List<LatLng> points = new ArrayList<>();
    /** Length of each segment, in metres. */
    private double[] lengths = new double[0];
    private double total;
    private long durationMs = 10000;
    private long startTime;
    private volatile Marker marker;
    private MoveListener moveListener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            Marker m = marker;
            if (m == null) {
                return;
            }
            double done = Math.min(1, (SystemClock.uptimeMillis() - startTime) / (double) durationMs);
            double left = total * (1 - done);
            m.setPosition(positionAt(total - left));
            if (moveListener != null) {
                // The listener runs on the main looper here, after each 100 ms step; AMap's own
                // class calls MoveListener.move from a worker thread, which is why callers often
                // post to the UI thread themselves.
                moveListener.move(left);
            }
            if (done < 1) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /** Copies the points and puts the marker on the first one. */
    public void setPoints(List<LatLng> points) {
        handler.removeCallbacks(step);
        this.points.clear();
        this.points.addAll(points);
        lengths = new double[Math.max(0, this.points.size() - 1)];
        total = 0;
        float[] d = new float[1];
        for (int i = 0; i < lengths.length; i++) {
            LatLng a = this.points.get(i), b = this.points.get(i + 1);
            Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
            lengths[i] = d[0];
            total += d[0];
        }
        if (!this.points.isEmpty()) {
            getMarker().setPosition(this.points.get(0));
        }
    }

    /** In seconds. */
    public void setTotalDuration(int seconds) {
        durationMs = seconds * 1000L;
    }

    public Marker getMarker() {
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().icon(descriptor)
                    .position(points.isEmpty() ? null : points.get(0)));
        }
        return marker;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void startSmoothMove() {
        if (points.size() < 2) {
            return;
        }
        getMarker();
        handler.removeCallbacks(step);
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(step, TICK);
    }

    public void setVisible(boolean visible) {
        if (marker != null) {
            marker.setVisible(visible);
        }
    }

    /** Stops moving and removes the marker. */
    public void destroy() {
        // This stub has no stopMove, so destroy is the only way to halt the steps, and it also
        // removes the marker; AMap's class offers stopMove to stop the motion and leave the marker
        // in place.
        handler.removeCallbacks(step);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /** The point the given distance (metres) along the line. */
    private LatLng positionAt(double distance) {
        for (int i = 0; i < lengths.length; i++) {
            if (distance <= lengths[i] && lengths[i] > 0) {
                double f = distance / lengths[i];
                LatLng a = points.get(i), b = points.get(i + 1);
                return new LatLng(a.latitude + (b.latitude - a.latitude) * f,
                        a.longitude + (b.longitude - a.longitude) * f);
            }
            distance -= lengths[i];
        }
        return points.get(points.size() - 1);
    }

    public interface MoveListener {
        void move(double distance);
    }
}
