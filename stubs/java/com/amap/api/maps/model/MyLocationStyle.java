// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.maps.model;

/** The app only declares a field of this type. */
public class MyLocationStyle {
}
