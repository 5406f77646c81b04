// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

public class GeocodeAddress {
    private final LatLonPoint point;
    private final String adcode;

    GeocodeAddress(Place p) {
        point = new LatLonPoint(p.lat, p.lng);
        adcode = p.adcode;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getAdcode() {
        return adcode;
    }
}
