// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Web-Mercator projection of one camera onto a view of the given size: the camera target is at
 * the view's centre, and the world is 256 * 2^zoom pixels wide.
 */
public final class Projection {
    private final double cx, cy, scale, w, h;

    Projection(CameraPosition camera, int width, int height) {
        cx = x(camera.target.longitude);
        cy = y(camera.target.latitude);
        scale = worldSize(camera.zoom);
        w = width;
        h = height;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round((x(p.longitude) - cx) * scale + w / 2),
                (int) Math.round((y(p.latitude) - cy) * scale + h / 2));
    }

    public LatLng fromScreenLocation(Point p) {
        return fromPixels(p.x, p.y);
    }

    LatLng fromPixels(double px, double py) {
        double x = cx + (px - w / 2) / scale;
        double y = cy + (py - h / 2) / scale;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, x * 360 - 180);
    }

    static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Longitude and latitude as fractions of the world (0..1). */
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
