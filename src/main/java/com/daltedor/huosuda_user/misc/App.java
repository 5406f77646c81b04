/*
 * Starts app-wide services once per process. onCreate publishes the instance, reads ANDROID_ID as
 * the device id, installs OkGo's client with platform certificate and hostname checks, and starts
 * AMap location. Location callbacks then keep the last good position and city in public fields.
 * getInstance returns null until onCreate has run.
 */
package com.daltedor.huosuda_user.misc;

import android.app.Application;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.daltedor.huosuda_user.BroadcastReceiver.TraceBroadcaster;
import com.daltedor.huosuda_user.utils.SafeHostnameVerifier;
import com.daltedor.huosuda_user.utils.SafeTrustManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.https.HttpsUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * The application: sets up OkGo's HTTP client and keeps the device id, the last own position
 * and city, the cached version info and the running live tracks.
 */
public class App extends Application implements AMapLocationListener {
    /**
     * Set in onCreate and static, so Prompt and LogToFile can reach a context without one being
     * passed.
     */
    private static App instance;

    public String mImei = "";//设备id
    /**
     * Stays 0, and mCity stays null, until the first successful fix arrives.
     */
    public double mLatitude;
    public double mLongitude;
    public String mCity;
    public JSONObject jsonVersion;

    /**
     * Live track broadcasters keyed by track id; this class only looks them up and removes them.
     */
    private Map<Long, TraceBroadcaster> runningTracks = new HashMap<>();
    private AMapLocationClient locationClient;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can return null, so the empty string keeps mImei non-null for
        // callers.
        mImei = id == null ? "" : id;
        initOkGo();
        initLocation();
    }

    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new SafeHostnameVerifier());
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new SafeTrustManager());
        // The factory and its trust manager are passed together, so OkHttp checks chains against
        // the same SafeTrustManager.
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        OkGo.getInstance().init(this).setOkHttpClient(builder.build());
    }

    private void initLocation() {
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(option);
        // From here on, fixes arrive at onLocationChanged on this instance, which was set as the
        // listener above.
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes keep the last good position.
        if (location != null && location.getErrorCode() == 0) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            mCity = location.getCity();
        }
    }

    public boolean hasRunningTrack(Long trackId) {
        return runningTracks.containsKey(trackId);
    }

    public TraceBroadcaster getRunningTrack(Long trackId) {
        return runningTracks.get(trackId);
    }

    public void delRunningTrack(Long trackId) {
        runningTracks.remove(trackId);
    }
}
