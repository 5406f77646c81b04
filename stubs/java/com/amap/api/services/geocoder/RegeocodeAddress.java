// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The address of a point: that of the nearest place in the table (empty beyond 50 km), and the
 * places within the query radius as POIs, nearest first.
 */
public class RegeocodeAddress {
    private String formatAddress = "", province = "", city = "", district = "";
    private final List<PoiItem> pois = new ArrayList<>();

    RegeocodeAddress(LatLonPoint point, float radius) {
        Place p = Place.nearest(point.getLatitude(), point.getLongitude());
        if (p != null) {
            formatAddress = p.area() + p.address;
            province = p.province;
            city = p.city;
            district = p.district;
        }
        for (Place near : Place.near(point.getLatitude(), point.getLongitude(), radius)) {
            pois.add(new PoiItem(near.name));
        }
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
