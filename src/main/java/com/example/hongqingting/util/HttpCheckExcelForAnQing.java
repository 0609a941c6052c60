package com.example.hongqingting.util;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 网页插件 excel(name): 向学校服务器查询名单 name, 显示服务器返回的文字 (m).
 */
public class HttpCheckExcelForAnQing extends AsyncTask<String,Integer,String> {

    private Context context;
    private String name;

    public HttpCheckExcelForAnQing(Context context, String name){
        super();
        this.context = context;
        this.name = name;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        String returnInfo = "";

        try {
            String runtimes = MainActivity.db.serachruntimes();
            String studentno = runtimes.split(",")[0];
            String uid = runtimes.split(",")[1];
            String schoolno = runtimes.split(",")[2];

            String runParam = "{'studentno':'"+studentno+"','uid':'"+uid+"','schoolno':'"+schoolno+"','name':'"+name+"'}";
            String url=MainActivity.db.serachschooladdress()+"Api/webserver/checkExcel";
            String res = HttpUtils.HttpPostGzip(url, runParam);

            if(!StringUtils.isBlank(res) && !res.equals("error")) {
                Map<String, Object> ResultMap = (Map<String, Object>) JSON.parse(res);
                returnInfo = (String) ResultMap.get("m");
            }

        }catch (Exception e){

        }

        return returnInfo;

    }


    @Override
    protected void onCancelled() {
        System.out.println("cancle");
    }

    //执行前动作，弹窗等
    @Override
    protected void onPreExecute() {

    }

    //执行后的动作，显示服务器返回的结果
    @Override
    protected void onPostExecute(String result) {
        if (StringUtils.isBlank(result)) {
            Tools.showInfo(context, "链接失败...请检查网络是否畅通");
        } else {
            Tools.showInfo(context, result);
        }
    }

}
