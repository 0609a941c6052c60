/*
 * Replays one stored run, chosen by the begin and end times passed in the intent. It shows the
 * run's distance, time and two derived figures, then decrypts and parses the stored track in
 * getRunPointGps. With at least two points it creates the map, moves the camera and draws the
 * smoothed path with start and end markers. mMapView is set only on that path, so the lifecycle
 * overrides forward to the map only when it exists. Missing or too-short tracks produce a toast
 * instead of a map.
 */
package com.example.hongqingting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.example.hongqingting.util.BaseActivity;
import com.example.hongqingting.util.CONSTANT;
import com.example.hongqingting.util.PathSmoothTool;
import com.example.hongqingting.util.TeaUtils;
import com.example.hongqingting.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RunNoteActivity extends BaseActivity{
	TeaUtils teaUtils=new TeaUtils();
	Context context;
	MapView mMapView;
	AMap aMap;
    AMapLocationClient mLocationClient = null;
	private PathSmoothTool mpathSmoothTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runnote_sport);
		Intent intent=getIntent();
		String  begintime=intent.getStringExtra("begintime");
		String  endtime=intent.getStringExtra("endtime");
		//分享
		findViewById(R.id.aaaa).setVisibility(View.GONE);
		context=this;
		//初始化轨迹平滑校正工具  
		mpathSmoothTool = new PathSmoothTool();
		String runWay=MainActivity.db.serachrunway(begintime,endtime);
		// serachdistance must return "distance,seconds". A value without a comma throws here,
		// outside the try block.
		String alldistanceAndUseTime=MainActivity.db.serachdistance(begintime,endtime);
		String distance=alldistanceAndUseTime.split(",")[0];
		String time=alldistanceAndUseTime.split(",")[1];
			try {
				// The share view was hidden just above, so this bottom dialog can appear only if
				// that view becomes visible again.
				findViewById(R.id.aaaa).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
						final Dialog shareDialog = new Dialog(context, R.style.dialog_bottom_full);
						shareDialog.setCanceledOnTouchOutside(true);
						shareDialog.setCancelable(true);
						Window window = shareDialog.getWindow();
						window.setGravity(Gravity.BOTTOM);
						window.setWindowAnimations(R.style.share_animation);
						View inflate = View.inflate(context, R.layout.lay_share1, null);
						inflate.findViewById(R.id.sport_run).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
						inflate.findViewById(R.id.sport_playground).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
						inflate.findViewById(R.id.sport_school).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
						window.setContentView(inflate);
						window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹出窗体的宽和高
						shareDialog.show();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				
				((TextView)findViewById(R.id.tv_distance)).setText(distance);
				((TextView)findViewById(R.id.tv_recorder_time)).setText(time);
				//速度
				double hour=Double.parseDouble(time)/60/60;
				String speed=String.format("%.1f",Double.parseDouble(distance)/hour);
				
				((TextView)findViewById(R.id.tv_recorder_speed)).setText(speed);
				((TextView)findViewById(R.id.tv_recorder_speeds)).setText(String.format("%.1f", Double.parseDouble(distance)*1.036*60));
				if(StringUtils.isNotBlank(runWay)){
						if(!runWay.equals("null")){
							List<LatLng> allpots=getRunPointGps(runWay);
							// A single point cannot form a line, so one point or none shows a
							// toast instead of a map.
							if(allpots != null && allpots.size()>1){
								//显示轨迹
								mMapView=(MapView)findViewById(R.id.cmapView);
				                // The map is created only here, which is why onResume, onPause and
				                // onDestroy first check mMapView for null.
				                mMapView.onCreate(savedInstanceState);
				                aMap=mMapView.getMap();
								LatLngBounds bounds=Tools.getLatLngBounds(allpots);
								// The camera first fits the track's bounds with 50 px padding,
								// then the next call animates to the start point at
								// CONSTANT.DEFAULT_ZOOM.
								aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
								//镜头移到起点
								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(allpots.get(0), CONSTANT.DEFAULT_ZOOM));
								// Markers and the line use the smoothed list, and they are drawn
								// only if smoothing leaves more than one point.
								List<LatLng> smoothedPoints=mpathSmoothTool.pathOptimize(allpots);
								if(smoothedPoints.size()>1){
									 BitmapDescriptor markerIcon=BitmapDescriptorFactory.fromResource(R.drawable.img_point_start);
									 aMap.addMarker(new MarkerOptions().position(smoothedPoints.get(0)).icon(markerIcon));
									 markerIcon=BitmapDescriptorFactory.fromResource(R.drawable.img_point_end);
									 aMap.addMarker(new MarkerOptions().position(smoothedPoints.get(smoothedPoints.size()-1)).icon(markerIcon));
									 
									 // 0xAA1EC08C is an ARGB colour, with alpha 0xAA making the
									 // line partly transparent.
									 aMap.addPolyline(new PolylineOptions().addAll(smoothedPoints).color(0xAA1EC08C));
								}

							}else{
								Tools.showInfo(Pedometer.instance,"您的路径点位过少,无法显示");
							}
						}else{
							Tools.showInfo(Pedometer.instance,"无点位信息，无法回放路径");
						}
					
				}else{
					Tools.showInfo(Pedometer.instance,"无点位信息，无法回放路径");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mMapView!=null){
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mMapView!=null){
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMapView!=null){
			mMapView.onDestroy();
		}
	}
	/**
	 * Appends the original last point to the smoothed list, then draws it and returns it. Any
	 * exception, including aMap not yet set, returns the input list instead.
	 */
	public List<LatLng> pathOptimize(List<LatLng> points){  
        try{  
            //获取并显示优化后的轨迹  
            List<LatLng> pathOptimizeList = mpathSmoothTool.pathOptimize(points);  
            pathOptimizeList.add(points.get(points.size()-1));
            aMap.addPolyline(new PolylineOptions().addAll(pathOptimizeList).color(0xAA1EC08C));
            return pathOptimizeList;  
        }catch (Exception e){  
            e.printStackTrace();
            return points;
        }  
    }  
	/**
	 * The format is chosen by which separator appears. "@" present: points split on "@", each
	 * point split on ";", and the first part split on "," into lat and lon. Otherwise ";" present:
	 * points split on ";", fields on ",", with lat and lon joined by ":". Otherwise: points split
	 * on ",", and lat and lon split on "|". A point too short to parse becomes (0,0).
	 */
	private List<LatLng> getRunPointGps(String rundatas) throws UnsupportedEncodingException{
		byte[] bytests=rundatas.getBytes("ISO-8859-1");
		rundatas=TeaUtils.decryptByTea(bytests);
		// dh: 点与点之间的分隔符, js: 点内部的分隔符, kc: 经纬度之间的分隔符
		String dh="@";
		String js=",";
		String kc;
		LatLng new_point=null;
		if(rundatas.contains("@")){
			kc=",";
			js=";";
		}else if(rundatas.contains(";")){
			kc=":";
			dh=";";
		}else{
			kc=null;
			js="\\|";
			dh=",";
		}
		String allarray[]=rundatas.split(dh);
		List<LatLng> allpots=new ArrayList<LatLng>();
		for (int i = 0; i < allarray.length; i++) {
			String array[]=allarray[i].split(js);
			double olat,olon;
			if(kc==null){
				if(array.length>1){
					olat=Double.parseDouble(array[0]);
					olon=Double.parseDouble(array[1]);
				}else{
					olat=0;
					olon=0;
				}
			}else if(array.length>1){
				String latlon[]=array[0].split(kc);
				if(latlon.length>1){
					olat=Double.parseDouble(latlon[0]);
					olon=Double.parseDouble(latlon[1]);
				}else{
					olat=0;
					olon=0;
				}
			}else{
				olat=0;
				olon=0;
			}
			// 纬度超过90的点沿用上一个点(没有上一个点时跳过)
			if(!(olat>90)){
				new_point=new LatLng(olat, olon);
			}
			if(new_point!=null){
				allpots.add(new_point);
			}
		}
		return allpots;
	}
}
