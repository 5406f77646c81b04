// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
