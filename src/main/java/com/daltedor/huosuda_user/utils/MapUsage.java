package com.daltedor.huosuda_user.utils;

// What MapActivity is opened for (the extra under USAGE_KEY).
public class MapUsage {
    public static final String USAGE_KEY = "usageKey";
    public static final String VIEW_TRACK = "viewTrack";
    public static final String DRIVER_TRACK_STATUS = "driverTrackStatus";
}
