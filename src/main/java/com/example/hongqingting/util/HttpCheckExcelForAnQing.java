/*
 * Background task that posts to one school-server endpoint and shows the server's m text as a
 * toast. doInBackground sends endpoint and fields through HttpUtils.HttpPostSchool and extracts m.
 * onPostExecute shows that text, or a network failure message when it is blank. The protected
 * constructor lets a subclass reuse the whole flow with another endpoint and field string.
 */
package com.example.hongqingting.util;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 网页插件 excel(name): 向学校服务器查询名单 name, 显示服务器返回的文字 (m).
 * HttpCheckGpsForAttAnQing sends its sign-in the same way to its own endpoint.
 */
public class HttpCheckExcelForAnQing extends AsyncTask<String,Integer,String> {

    private Context context;
    private String endpoint;
    /**
     * Appended after the identity fields inside the JSON body, so it must start with a comma, for
     * example ",'name':'A'".
     */
    private String fields;

    public HttpCheckExcelForAnQing(Context context, String name){
        this(context, "checkExcel", ",'name':'" + name + "'");
    }

    protected HttpCheckExcelForAnQing(Context context, String endpoint, String fields){
        super();
        this.context = context;
        this.endpoint = endpoint;
        this.fields = fields;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        String returnInfo = "";

        try {
            String res = HttpUtils.HttpPostSchool(endpoint, fields);

            // Anything that fails to parse ends as "" through the catch, and onPostExecute reports
            // "" as a connection failure.
            if(!StringUtils.isBlank(res) && !res.equals("error")) {
                Map<String, Object> ResultMap = (Map<String, Object>) JSON.parse(res);
                returnInfo = (String) ResultMap.get("m");
            }

        }catch (Exception e){

        }

        return returnInfo;

    }


    //执行后的动作，显示服务器返回的结果
    @Override
    protected void onPostExecute(String result) {
        // Blank covers both "" from a failed request and null when the answer had no m.
        if (StringUtils.isBlank(result)) {
            Tools.showInfo(context, "链接失败...请检查网络是否畅通");
        } else {
            Tools.showInfo(context, result);
        }
    }

}
