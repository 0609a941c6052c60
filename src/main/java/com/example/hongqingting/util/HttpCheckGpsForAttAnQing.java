package com.example.hongqingting.util;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 网页插件 qiandao: 定位在范围内后向学校服务器提交签到 (lat, lon, type, id), 显示服务器返回的文字 (m).
 */
public class HttpCheckGpsForAttAnQing extends AsyncTask<String,Integer,String> {

    private Context context;
    private String lat;
    private String lon;
    private String type;
    private String id;

    public HttpCheckGpsForAttAnQing(Context context, String lat, String lon, String type, String id){
        super();
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        this.type = type;
        this.id = id;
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

            String runParam = "{'studentno':'"+studentno+"','uid':'"+uid+"','schoolno':'"+schoolno
                    +"','lat':'"+lat+"','lon':'"+lon+"','type':'"+type+"','id':'"+id+"'}";
            String url=MainActivity.db.serachschooladdress()+"Api/webserver/checkGpsForAtt";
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
