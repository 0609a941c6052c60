/*
 * Reuses the parent's post-and-toast flow against checkGpsForAtt. It sends lat, lon, type and id
 * as quoted string fields after the student identity, and shows the server's m text as the result.
 */
package com.example.hongqingting.util;

import android.content.Context;

/**
 * 网页插件 qiandao: 定位在范围内后向学校服务器提交签到 (lat, lon, type, id), 显示服务器返回的文字 (m).
 */
public class HttpCheckGpsForAttAnQing extends HttpCheckExcelForAnQing {

    public HttpCheckGpsForAttAnQing(Context context, String lat, String lon, String type, String id){
        super(context, "checkGpsForAtt", ",'lat':'" + lat + "','lon':'" + lon + "','type':'" + type + "','id':'" + id + "'");
    }
}
