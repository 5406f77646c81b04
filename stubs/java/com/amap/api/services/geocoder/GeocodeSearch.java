// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

import java.util.ArrayList;
import java.util.List;

/** Geocoding against the place table; results come back on the main looper with code 1000. */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final int OK = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(query.point, query.radius));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, OK);
                }
            }
        });
    }

    /**
     * Places whose name or full address contains the name, or whose name it contains; within the
     * query's city, or anywhere when that city is not known.
     */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        String name = query.locationName == null ? "" : query.locationName.trim();
        List<Place> places = Place.inCity(query.city);
        List<GeocodeAddress> found = new ArrayList<>();
        for (Place p : places.isEmpty() ? Place.all() : places) {
            if (!name.isEmpty() && (p.name.contains(name) || (p.area() + p.address).contains(name)
                    || name.contains(p.name))) {
                found.add(new GeocodeAddress(p));
            }
        }
        final GeocodeResult result = new GeocodeResult(found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, OK);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
