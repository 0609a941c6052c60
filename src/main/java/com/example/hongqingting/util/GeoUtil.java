/*
 * Static helpers for map work. getDistance turns two latitude/longitude pairs into a great-circle
 * distance in kilometres, and isInCircle compares that distance with a radius.
 * isPolygonContainsPointmi, isInMaxArea and isInAccurateArea test a point against a polygon, given
 * either as LatLng objects or as parallel longitude and latitude arrays. location2lonlat fills
 * those parallel arrays from a "lng|lat,lng|lat" string, so it is normally called before the
 * array-based tests, while getDayBegin and int2bytearray are separate conversions with no shared
 * state.
 */
package com.example.hongqingting.util;

import com.amap.api.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;

public class GeoUtil {

	/**
	 * Kilometres, so every distance from getDistance, and every radius compared with one in
	 * isInCircle, is in kilometres.
	 */
	private static double EARTH_RADIUS = 6378.137; // 地球半径
	
	//经纬度---转换角度--
	private static double rad(double d) {
		// Degrees to radians, because Math.sin and Math.cos below take radians.
		return d * Math.PI / 180.0;
	}
		
	/*
		计算两个经纬度之间的直接距离
	*/
	public static double getDistance(double latitude1, double longitude1,
			double latitude2, double longitude2) {
		double s = 0.0;
		try {
			
			double Lat1 = rad(latitude1);// 纬度
			double Lat2 = rad(latitude2);
			double a = Lat1 - Lat2;// 两点纬度之差
			double b = rad(longitude1) - rad(longitude2);// 经度之差

			// Haversine formula: a and b are the latitude and longitude differences in radians,
			// and s is the central angle between the points. Example: latitudes 30 and 31 at the
			// same longitude give b = 0, so s = 2·asin(sin 0.5°) = 0.0174533 rad, and 0.0174533 ×
			// 6378.137 = 111.3195 km.
			s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
					+ Math.cos(Lat1) * Math.cos(Lat2)
					* Math.pow(Math.sin(b / 2), 2)));
			s = s * EARTH_RADIUS;
			// Rounds to four decimals, that is to 0.1 m, so 111.31949 becomes 111.3195.
			s = Math.round(s * 10000) / 10000.0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}
		return s;
	}
	
	
	/* 
	判断一个点是否在圆的内部
	longitude_circle,latitude_circle;//圆心的经纬度
	radius_circle;//半径
	*/
	public static boolean isInCircle(double longitude, double latitude,double longitude_circle, 
						  double latitude_circle,String radius_circle){
		boolean isInCircle=false;
		
		// getDistance takes latitude first, so the arguments are swapped from this method's
		// longitude-first order.
		double Distance=getDistance(latitude,longitude,latitude_circle,longitude_circle);
		 
		// radius_circle is read as kilometres to match getDistance, and a distance exactly equal
		// to the radius counts as inside; a null or non-numeric radius throws from parseDouble.
		if (Distance > Double.parseDouble(radius_circle)) {
			
			isInCircle=false;
		}else{
			
			isInCircle=true;
	
		}
			
		return isInCircle;
	}
	
	
	/**
	 * 判断点是否在多边形内
	 * <p>
	 * ALGORITHM: RAY CASTING ALGORITHM
	 * </p>
	 * 
	 * @param pPoint
	 *            多边形顶点序列
	 * @param point
	 *            待判断点
	 * @return 点是否在多边形内
	 */
	/*
     * 判断经过一个点的垂直直线是否经过多边形平面。一般适用于多边形顶点不多。
     * 多边形顶点构成一个封闭区域，可以存在短边，线交等多种情况
     */
	public static boolean isPolygonContainsPointmi(List<LatLng> pPoint,
			LatLng point) {
		boolean isInside = false;
		if (pPoint == null || pPoint.size() == 0 || point == null) {
			return false;
		}
		// 判断点是否落在polygon的vertexes中
		for (int i = 0; i < pPoint.size(); i++) {
			if (point.longitude == pPoint.get(i).longitude
					&& point.latitude == pPoint.get(i).latitude) {
				return true;
			}
		}

		int j = pPoint.size();
		// Casts a ray west from the point along its latitude and flips isInside at each edge it
		// crosses, with (i + 1) % j joining the last vertex back to the first. Example: for a
		// square with corners at latitudes 0 and 2 and longitudes 0 and 2, the point (1, 1) meets
		// the edges at longitudes 0 and 2; only x = 0 lies west of it, so the single flip leaves
		// the point inside.
		for (int i = 0; i < j; i++) {
			LatLng start = pPoint.get(i);
			LatLng end = pPoint.get((i + 1) % j);

			// 顶点的y值相等，这种边直接忽略掉
			if (start.latitude == end.latitude) {
				// An edge of constant latitude would make the interpolation below divide by zero.
				continue;
			}

			if (point.latitude < Math.min(start.latitude, end.latitude)) {
				continue;
			}

			if (point.latitude > Math.max(start.latitude, end.latitude)) {
				continue;
			}

			// Longitude where this edge crosses the point's latitude, found by linear
			// interpolation between start and end.
			double x = (point.latitude - start.latitude)
					* (end.longitude - start.longitude)
					/ (end.latitude - start.latitude) + start.longitude;

			if (x == point.longitude) { // 点在多边形的边上
				return true;
			}

			if (x < point.longitude)
				isInside = !isInside;
		}
		return isInside;
	}

	/*
	 * 判断一个点是否在最大的矩形范围内
	 */
	public static boolean isInMaxArea(double lng, double lat, double[] lng_final,
			double[] lat_final) {
		boolean inarea = false;
		// 排序 由小到大
		for (int i = 0; i < lng_final.length; i++) {
			// 最后的i个元素不再对比
			for (int j = 0; j < lng_final.length - i - 1; j++) {
				if (lng_final[j] > lng_final[j + 1]) {
					double s_temp = lng_final[j];
					lng_final[j] = lng_final[j + 1];
					lng_final[j + 1] = s_temp;
				}
			}

		}

		// lat
		// 排序 由小到大
		for (int i = 0; i < lat_final.length; i++) {
			// 最后的i个元素不再对比
			for (int j = 0; j < lat_final.length - i - 1; j++) {
				if (lat_final[j] > lat_final[j + 1]) {
					double s_temp = lat_final[j];
					lat_final[j] = lat_final[j + 1];
					lat_final[j + 1] = s_temp;
				}
			}
		}
		
		// After sorting, index 0 holds the minimum and the last index the maximum, so this is a
		// bounding-rectangle test with the edges included; empty arrays throw here.
		if (lng < lng_final[0] || lng > lng_final[lng_final.length - 1]
				|| lat < lat_final[0]
				|| lat > lat_final[lat_final.length - 1]) {
			inarea = false;
		} else {
			inarea = true;
		}
		return inarea;
	}
	
	/*
	 * 判断一个点是否在精确的多边形范围内
	 */
	public static boolean isInAccurateArea(double lng, double lat, double[] lng_value,
			double[] lat_value) {
		boolean oddNodes=false;
		double x=lng;
		double y=lat;
		double [] vertX = lng_value;
		double [] vertY = lat_value;
		int nvert = vertX.length;
		int i, j;
		// Even-odd test with the ray cast along the point's longitude. j trails i by one vertex,
		// starting at the last, so each pair is one closed edge. The first condition keeps only
		// edges whose longitudes straddle x, which also keeps vertX[j] - vertX[i] from being zero,
		// and the second counts the edge when the point lies below the edge's crossing latitude.
		for (i = 0, j = nvert - 1; i < nvert; j = i++) {
			if ((vertX[i] > x != vertX[j] > x) &&
			     (y < (vertY[j] - vertY[i]) * (x - vertX[i]) / (vertX[j] - vertX[i]) + vertY[i]) )
				oddNodes=!oddNodes;
		}
		
		return oddNodes;
	}
	
	/*
	获取当前日期的0点初始时间（单位秒）
	*/
	public static long getDayBegin()
	{
		Calendar calendarBegin = Calendar.getInstance();
		calendarBegin.set(Calendar.HOUR_OF_DAY, 0);
		calendarBegin.set(Calendar.SECOND, 0);
		calendarBegin.set(Calendar.MINUTE, 0);
		// The one millisecond is dropped by the integer division, so the result is the current
		// day's local midnight in seconds since the epoch.
		calendarBegin.set(Calendar.MILLISECOND,1);
		
		
		return calendarBegin.getTimeInMillis()/1000;  
	}
	
	/*
	将int类型的值转换位byte数组
	*/
	public static void int2bytearray(int a, byte[] result) {
		// Most significant byte first; result needs at least four elements. Example: 258
		// (0x00000102) gives {0, 0, 1, 2}.
		result[0] = (byte) ((a >> 24) & 0xFF);
		result[1] = (byte) ((a >> 16) & 0xFF);
		result[2] = (byte) ((a >> 8) & 0xFF);
		result[3] = (byte) (a & 0xFF);
	}
	

	/*
	解析以逗号分隔的“经度|纬度”坐标串
	*/
	public static void location2lonlat(String location,double []lng_value,double []lat_value)
	{

		// Example: "120.1|30.2,120.3|30.4" gives lng_value {120.1, 120.3} and lat_value {30.2,
		// 30.4}. Both arrays must hold at least as many entries as there are pairs, or an
		// ArrayIndexOutOfBoundsException is thrown.
		String temp[]=location.split(",");
		for(int i=0;i<temp.length;i++)
		{
			// The bar is escaped because split takes a regular expression, in which a bare bar
			// means alternation.
			lng_value[i]=Double.parseDouble(temp[i].split("\\|")[0]);
			lat_value[i]=Double.parseDouble(temp[i].split("\\|")[1]);
		}
	}
}
