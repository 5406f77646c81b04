// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

/**
 * Reports the device's last known location (GPS, then network, then passive provider) once per
 * startLocation(), on the main looper, with the city of the nearest place in the place table.
 * Without a last known location it reports error code 12.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (int i = 0; i < PROVIDERS.length && last == null && lm != null; i++) {
            try {
                last = lm.getLastKnownLocation(PROVIDERS[i]);
            } catch (RuntimeException e) {
                // no such provider, or no location permission
            }
        }
        if (last == null) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.errorCode = 12;
            failed.errorInfo = "定位失败：没有可用的定位结果（未开启定位或缺少定位权限）";
            return failed;
        }
        AMapLocation location = new AMapLocation(last);
        Place place = Place.nearest(last.getLatitude(), last.getLongitude());
        if (place != null) {
            location.city = place.city;
        }
        return location;
    }
}
