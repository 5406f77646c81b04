// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.location;

import android.location.Location;

/** A fix with AMap's error code (0 = success) and the city it lies in. */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String city = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }
}
