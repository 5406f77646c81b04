// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line kept by AMap until clear(); built from its options by AMap.addPolyline. */
public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }
}
