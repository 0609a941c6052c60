// Stand-in for the AMap 3D map SDK (a renderer that cannot be had here): it only keeps state.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * Keeps only the id in this stub, unlike AMap, which decodes the resource image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
