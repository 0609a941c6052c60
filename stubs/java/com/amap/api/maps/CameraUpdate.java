// Stand-in for the AMap 3D map SDK (a renderer that cannot be had here): it only keeps state.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    // target null: keep the target; zoom NaN: keep the zoom; bounds set: move to their centre.
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    /**
     * Never read in this stub, unlike AMap, which keeps this many pixels of margin around the
     * bounds.
     */
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
