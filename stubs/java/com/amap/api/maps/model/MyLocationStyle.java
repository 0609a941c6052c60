// Stand-in for the AMap 3D map SDK (a renderer that cannot be had here): it only keeps state.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private volatile int myLocationType = 4;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
