package com.daltedor.huosuda_user.utils;

public class TrackIdOrTraceNameUtils {

    private static final TrackIdOrTraceNameUtils instance = new TrackIdOrTraceNameUtils();

    public static TrackIdOrTraceNameUtils getInstance() {
        return instance;
    }

    // A track id (digits) or a line name of Chinese characters, letters, digits and '-'.
    public boolean isTrackIdOrTraceName(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5A-Za-z0-9-]+");
    }
}
