// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.services.core;

import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in internal: one row of the place table (/amap_places.tsv on the class path) that the
 * search and location stand-ins answer from, in place of AMap's servers.
 */
public final class Place {
    public final String name, address, province, city, district, adcode;
    public final double lat, lng;
    private static List<Place> all;

    private Place(String[] f) {
        name = f[0];
        address = f[1];
        province = f[2];
        city = f[3];
        district = f[4];
        adcode = f[5];
        lat = Double.parseDouble(f[6]);
        lng = Double.parseDouble(f[7]);
    }

    /** Province (unless it is the city itself), city and district, as in "广东省深圳市南山区". */
    public String area() {
        return (province.equals(city) ? "" : province) + city + district;
    }

    public static synchronized List<Place> all() {
        if (all == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = Place.class.getResourceAsStream("/amap_places.tsv");
                 BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(new Place(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("amap_places.tsv", e);
            }
            all = Collections.unmodifiableList(list);
        }
        return all;
    }

    /** Places within radius metres of the point, nearest first. */
    public static List<Place> near(final double lat, final double lng, double radius) {
        List<Place> list = new ArrayList<>();
        for (Place p : all()) {
            if (p.distanceTo(lat, lng) <= radius) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
            }
        });
        return list;
    }

    private double distanceTo(double lat, double lng) {
        float[] d = new float[1];
        Location.distanceBetween(lat, lng, this.lat, this.lng, d);
        return d[0];
    }

    /** The nearest place within 50 km, or null (no address is known farther away). */
    public static Place nearest(double lat, double lng) {
        List<Place> list = near(lat, lng, 50000);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The places of a city given by name ("深圳市" or "深圳") or adcode ("440300"); none for an
     * empty or unknown city.
     */
    public static List<Place> inCity(String city) {
        String c = city == null ? "" : city.trim();
        if (c.endsWith("市")) {
            c = c.substring(0, c.length() - 1);
        }
        boolean code = c.matches("\\d+");
        if (code) {
            c = c.replaceAll("0+$", "");
        }
        List<Place> list = new ArrayList<>();
        for (Place p : all()) {
            if (!c.isEmpty() && (code ? p.adcode.startsWith(c) : p.city.startsWith(c))) {
                list.add(p);
            }
        }
        return list;
    }
}
