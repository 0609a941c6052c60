/*
 * Runs off the main thread to fetch the running areas and checkpoint groups from the school server
 * and replace the two local tables with them. Each table is emptied before its rows are inserted,
 * ground first and then passpoint, so a successful answer leaves exactly the server's rows. The
 * task returns "1" on success and the raw reply when that reply is blank or "error". It returns an
 * empty string when r is not "1" or anything throws.
 */
package com.example.hongqingting.util;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 下载跑步区域(围栏)和打卡点组: answer m = {"ground":[...], "passpoint":[...]}.
 * ground rows go to table fencing, passpoint rows to table passpoint (pointarray kept as JSON text).
 */
public class HttpAutoDowGround extends AsyncTask<String,Integer,String> {

    private Context context;

    public HttpAutoDowGround(Context context){
        super();
        this.context = context;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        String returnInfo = "";

        try {
            String res = HttpUtils.HttpPostSchool("downloadGround", "");

            // Blank or "error" replies skip parsing and are returned as they are; a null reply
            // makes the task return null.
            if(!StringUtils.isBlank(res) && !res.equals("error")) {
                Map<String, Object> ResultMap = (Map<String, Object>) JSON.parse(res);

                //校验数据成功
                String result_info = (String) ResultMap.get("r");

                // Only r equal to "1" touches the database; any other value leaves both tables as
                // they were.
                if (result_info.equals("1")) {
                    JSONObject m = (JSONObject) ResultMap.get("m");

                    //区域
                    JSONArray grounds = m.getJSONArray("ground");
                    // The table is emptied even when ground is absent, so a reply without that key
                    // leaves the table empty.
                    MainActivity.db.deleteGround();
                    if (grounds != null) {
                        for (int i = 0; i < grounds.size(); i++) {
                            JSONObject job = grounds.getJSONObject(i);
                            MainActivity.db.insertGround(
                                    text(job, "id"),
                                    text(job, "name"),
                                    text(job, "center"),
                                    text(job, "radius"),
                                    text(job, "points"),
                                    text(job, "eventno"),
                                    text(job, "startdt"),
                                    text(job, "enddt"),
                                    text(job, "runtype")
                            );
                        }
                    }

                    //打卡点组
                    JSONArray passpoints = m.getJSONArray("passpoint");
                    MainActivity.db.deletePasspoint();
                    if (passpoints != null) {
                        for (int i = 0; i < passpoints.size(); i++) {
                            JSONObject job = passpoints.getJSONObject(i);
                            // The nested array is stored as its JSON text; a missing one is stored
                            // as "[]", so the column always holds array text.
                            JSONArray pointarray = job.getJSONArray("pointarray");
                            MainActivity.db.insertPasspoint(
                                    text(job, "pathtype"),
                                    text(job, "areaid"),
                                    pointarray == null ? "[]" : pointarray.toJSONString(),
                                    text(job, "eventno")
                            );
                        }
                    }

                    returnInfo = result_info;
                }
            }else{
                returnInfo = res;
            }

        }catch (Exception e){

        }

        return returnInfo;

    }

    // insertGround/insertPasspoint fail on null, a missing field is stored as ""
    private String text(JSONObject job, String key) {
        // getString turns a number or any other value into its text; only a missing key or a JSON
        // null gives null here.
        String value = job.getString(key);
        return value == null ? "" : value;
    }
}
