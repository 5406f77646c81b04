// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of one MapView: keeps the camera, markers and polylines and calls the listeners set on
 * it. Nothing is drawn; an info window is added to the MapView as a child view. Camera changes
 * (animated ones too) take effect at once.
 */
public final class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10);
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private Marker infoWindowMarker;
    private LocationSource locationSource;
    /** The own-position dot: the last fix the location source reported while enabled. */
    private volatile Location myLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            zoom = fitZoom(b, update.padding, zoom);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        camera = new CameraPosition(target, Math.max(3, Math.min(20, zoom)));
        cameraChanged(true);
    }

    public void animateCamera(CameraUpdate update) {
        // The change takes effect at once and reports one finish to the listener, whereas the real
        // AMap animates the camera over time.
        moveCamera(update);
    }

    /** The zoom at which the bounds fit the view less the padding; the old zoom before layout. */
    private float fitZoom(LatLngBounds b, int padding, float zoom) {
        int w = view.getWidth() - 2 * padding, h = view.getHeight() - 2 * padding;
        if (w <= 0 || h <= 0) {
            return zoom;
        }
        double dx = Math.abs(Projection.x(b.northeast.longitude) - Projection.x(b.southwest.longitude));
        double dy = Math.abs(Projection.y(b.northeast.latitude) - Projection.y(b.southwest.latitude));
        double fit = Math.min(w / Projection.worldSize(0) / dx, h / Projection.worldSize(0) / dy);
        return (float) Math.min(20, Math.log(fit) / Math.log(2));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    /** Removes every marker, polyline and the info window. */
    public void clear() {
        markers.clear();
        polylines.clear();
        showInfoWindow(null);
    }

    public List<Marker> getMapScreenMarkers() {
        // Returns every marker added and not removed, whether on screen or hidden; the real AMap
        // returns only markers inside the visible map area.
        return new ArrayList<>(markers);
    }

    /** Stand-in internal: the lines added since the last clear(). */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Enabling activates the location source, whose fixes move the own-position dot; disabling deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
            myLocation = null;
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Stand-in internal, for Marker.showInfoWindow(): the adapter's view (null hides it). */
    public void showInfoWindow(Marker marker) {
        View v = null;
        if (marker != null && infoWindowAdapter != null) {
            v = infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                v = infoWindowAdapter.getInfoContents(marker);
            }
        }
        final View window = v;
        infoWindowMarker = v == null ? null : marker;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (infoWindow != null) {
                    view.removeView(infoWindow);
                }
                infoWindow = window;
                if (window != null) {
                    if (window.getParent() != null) {
                        ((ViewGroup) window.getParent()).removeView(window);
                    }
                    // The window is a plain child at the view's top-left corner and does not
                    // follow its marker; the real AMap places the info window above its marker.
                    view.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }

    /** Stand-in internal, for Marker.remove(). */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            showInfoWindow(null);
        }
    }

    void mapLoaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    /** A drag on the view by (dx, dy) pixels: the map follows the finger. */
    void panBy(float dx, float dy) {
        camera = new CameraPosition(getProjection().fromPixels(view.getWidth() / 2.0 - dx,
                view.getHeight() / 2.0 - dy), camera.zoom);
        cameraChanged(false);
    }

    void cameraChanged(boolean finished) {
        OnCameraChangeListener l = cameraChangeListener;
        if (l != null) {
            l.onCameraChange(camera);
            if (finished) {
                l.onCameraChangeFinish(camera);
            }
        }
    }

    /** A tap at (x, y): the top visible marker within 24dp gets the click. */
    void tap(float x, float y) {
        float r = 24 * view.getResources().getDisplayMetrics().density;
        Projection projection = getProjection();
        Marker[] all = markers.toArray(new Marker[0]);
        for (int i = all.length - 1; i >= 0; i--) {
            Marker m = all[i];
            LatLng p = m.getPosition();
            if (p == null || !m.isVisible()) {
                continue;
            }
            Point s = projection.toScreenLocation(p);
            if (Math.hypot(s.x - x, s.y - y) <= r) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    m.showInfoWindow();
                }
                return;
            }
        }
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
