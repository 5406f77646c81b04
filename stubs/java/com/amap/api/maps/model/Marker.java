// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private volatile LatLng position;
    /** Set by setPositionByPixels: the marker then stays at this screen point while the camera moves. */
    private volatile Point pixel;
    private final BitmapDescriptor icon;
    private final String title;
    private volatile boolean visible = true;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
    }

    public LatLng getPosition() {
        Point p = pixel;
        return p != null ? map.getProjection().fromScreenLocation(p) : position;
    }

    public void setPosition(LatLng position) {
        this.pixel = null;
        this.position = position;
    }

    public void setPositionByPixels(int x, int y) {
        this.pixel = new Point(x, y);
    }

    public String getTitle() {
        return title;
    }

    /** Stand-in internal: the icon it was added with. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
