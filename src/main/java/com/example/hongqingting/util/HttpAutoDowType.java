/*
 * Background task that fetches the school's switch values and stores each one in systeminfo. It
 * posts through HttpUtils.HttpPostSchool. When the answer parses and r equals "1", every name in
 * SWITCHES that is present in m is inserted if the table has no row for it, and updated otherwise.
 * The task's result is "1" after a sync, the raw reply when that reply is blank or "error", and ""
 * in every other case.
 */
package com.example.hongqingting.util;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 下载学校开关: answer m = {"ispermlogout":"0|1","ispermstartoutarea":"0|1"} -> table systeminfo.
 */
public class HttpAutoDowType extends AsyncTask<String,Integer,String> {

    /**
     * Keys read from m and used unchanged as systeminfo names, so adding a name here makes it sync
     * with no other change.
     */
    private static final String[] SWITCHES = {"ispermlogout", "ispermstartoutarea"};

    private Context context;

    public HttpAutoDowType(Context context){
        super();
        this.context = context;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        String returnInfo = "";

        try {
            String res = HttpUtils.HttpPostSchool("downloadType", "");

            // A blank reply (what HttpUtils returns when it cannot connect) and "error" both skip
            // parsing and pass straight through as the task result.
            if(!StringUtils.isBlank(res) && !res.equals("error")) {
                Map<String, Object> ResultMap = (Map<String, Object>) JSON.parse(res);

                //校验数据成功
                String result_info = (String) ResultMap.get("r");

                if (result_info.equals("1")) {
                    JSONObject m = (JSONObject) ResultMap.get("m");
                    for (String name : SWITCHES) {
                        String value = m.getString(name);
                        // A switch missing from m keeps its stored value instead of being
                        // overwritten with null.
                        if (value == null) {
                            continue;
                        }
                        // An empty search result is taken to mean no row exists yet, so the first
                        // sync inserts and later syncs update.
                        if (MainActivity.db.serachSysteminfo(name).equals("")) {
                            MainActivity.db.insertSysteminfo(name, value);
                        } else {
                            MainActivity.db.updateSysteminfo(name, value);
                        }
                    }
                    returnInfo = result_info;
                }
            }else{
                returnInfo = res;
            }

        }catch (Exception e){

        }

        // A non-JSON answer, a missing r, or any other exception lands in the empty catch, so the
        // task returns whatever was set before, usually "".
        return returnInfo;

    }
}
