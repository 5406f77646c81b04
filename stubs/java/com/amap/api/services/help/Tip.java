// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

public class Tip {
    private final String name;
    private final String district;
    private final LatLonPoint point;

    Tip(Place p) {
        name = p.name;
        district = p.area();
        point = new LatLonPoint(p.lat, p.lng);
    }

    public String getName() {
        return name;
    }

    /** Province, city and district, e.g. "广东省深圳市南山区" ("上海市浦东新区" for a city-province). */
    public String getDistrict() {
        return district;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
