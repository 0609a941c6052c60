/*
 * Smooths a GPS track in two stages. First, kalman runs mIntensity times over the latitude and
 * longitude arrays separately. Then the filtered points are thinned, keeping a point only when it
 * lies at least mThreshold metres from the last kept one. pathOptimize does all the copying,
 * kalman rewrites its array in place, and distance gives haversine metres.
 */
package com.example.hongqingting.util;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹平滑：对经纬度分别做简单的卡尔曼滤波（intensity 为滤波遍数），
 * 再去掉离上一个保留点太近的点。只会减少点，不会增加点。
 */
public class PathSmoothTool {
    private int mIntensity = 3;          // 滤波遍数
    private double mThreshold = 0.5;     // 离上一个保留点小于此距离(米)的点去掉
    private static final double PROCESS_NOISE = 1.0;
    private static final double MEASURE_NOISE = 1.0;

    /**
     * Zero or a negative value skips filtering entirely, leaving only null removal and thinning.
     */
    public void setIntensity(int intensity) {
        this.mIntensity = intensity;
    }

    /**
     * 返回新的平滑后的点列；少于3个点时返回原点列的副本。空的点跳过。
     */
    public List<LatLng> pathOptimize(List<LatLng> originlist) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (LatLng p : originlist) {
            if (p != null) {
                points.add(p);
            }
        }
        // Fewer than three non-null points are returned unfiltered and unthinned.
        if (points.size() < 3) {
            return points;
        }
        int n = points.size();
        double[] lat = new double[n];
        double[] lon = new double[n];
        for (int i = 0; i < n; i++) {
            lat[i] = points.get(i).latitude;
            lon[i] = points.get(i).longitude;
        }
        // Each pass filters the previous pass's output, so more passes pull points further toward
        // earlier values.
        for (int pass = 0; pass < mIntensity; pass++) {
            kalman(lat);
            kalman(lon);
        }
        List<LatLng> result = new ArrayList<LatLng>();
        // The first point is always kept, because kalman never changes index 0.
        LatLng last = new LatLng(lat[0], lon[0]);
        result.add(last);
        for (int i = 1; i < n; i++) {
            if (distance(last.latitude, last.longitude, lat[i], lon[i]) >= mThreshold) {
                last = new LatLng(lat[i], lon[i]);
                result.add(last);
            }
        }
        return result;
    }

    // 一维卡尔曼滤波（随机游走模型），从第一个值开始，原地替换为估计值
    private static void kalman(double[] z) {
        // Starting with p equal to the measurement noise makes the first gain 2/3: p becomes 2, so
        // k = 2/(2+1). The gain then settles near 0.618, the fixed point for equal noises, so each
        // output moves about 62% of the way to the new reading.
        double x = z[0];
        double p = MEASURE_NOISE;
        for (int i = 1; i < z.length; i++) {
            p = p + PROCESS_NOISE;
            double k = p / (p + MEASURE_NOISE);
            x = x + k * (z[i] - x);
            p = (1 - k) * p;
            z[i] = x;
        }
    }

    // 两点间球面距离(米)
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula on a sphere of radius 6371000 m. One degree of latitude is about 111
        // km, so the 0.5 m threshold is roughly 0.0000045 degrees.
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
