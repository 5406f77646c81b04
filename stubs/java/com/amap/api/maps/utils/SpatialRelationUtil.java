// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {
    /**
     * The point of the polyline nearest to p: the index of the start of its segment and the point
     * itself (distances in a local plane, longitude scaled by cos(latitude)). Null for no points.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng p) {
        if (points == null || points.isEmpty() || p == null) {
            return null;
        }
        if (points.size() == 1) {
            return new Pair<>(0, points.get(0));
        }
        double k = Math.cos(Math.toRadians(p.latitude));
        double px = p.longitude * k, py = p.latitude;
        int best = 0;
        LatLng bestPoint = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng a = points.get(i), b = points.get(i + 1);
            double ax = a.longitude * k, ay = a.latitude;
            double dx = b.longitude * k - ax, dy = b.latitude - ay;
            double len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
            double qx = ax + t * dx, qy = ay + t * dy;
            double d = (px - qx) * (px - qx) + (py - qy) * (py - qy);
            if (d < bestDist) {
                bestDist = d;
                best = i;
                bestPoint = new LatLng(qy, qx / k);
            }
        }
        return new Pair<>(best, bestPoint);
    }
}
