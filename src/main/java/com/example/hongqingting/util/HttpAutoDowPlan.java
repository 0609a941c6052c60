/*
 * Downloads the run plan in the background, with no dialog and no result handling. doInBackground
 * reads the stored "studentno,uid,schoolno" record and posts it to the school server's plan
 * endpoint, and on a successful reply it replaces the local plan table with the returned rows. The
 * constructor only keeps the context, and onPreExecute and onPostExecute do nothing, so the
 * returned string is not acted on here.
 */
package com.example.hongqingting.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpAutoDowPlan extends AsyncTask<String,Integer,String> {

    private Context context;
    private ProgressDialog pd;

    public HttpAutoDowPlan(Context context){
        super();
        this.context = context;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        // returnInfo is what is returned: "1" once every row is saved; "" if any insert fails, if
        // "r" is not "1" or if an exception is swallowed; and the raw response when it is blank or
        // "error".
        String result="1";
        String returnInfo = "";

        try {
            String runtimes = MainActivity.db.serachruntimes();
            // A record with fewer than three comma-separated fields throws
            // ArrayIndexOutOfBoundsException, which the empty catch absorbs, and "" is returned.
            String studentno = runtimes.split(",")[0];
            String uid = runtimes.split(",")[1];
            String schoolno = runtimes.split(",")[2];

            String runParam = "{'studentno':'"+studentno+"','uid':'"+uid+"','schoolno':'"+schoolno+"'}";
            String url=MainActivity.db.serachschooladdress()+"Api/webserver/downloadRunParam";
            String res = HttpUtils.HttpPostGzip(url, runParam);


            // "error" is checked before parsing because it is not JSON.
            if(!StringUtils.isBlank(res) && !res.equals("error")) {
                Map<String, Object> ResultMap = (Map<String, Object>) JSON.parse(res);

                //校验数据成功
                String result_info = (String) ResultMap.get("r");
                boolean insert_flag = true;

                if (result_info.equals("1")) {
                    JSONArray jarr =  (JSONArray) ResultMap.get("m");
                    // Old plans are deleted before any insert, so a failed insert leaves a partly
                    // filled table rather than the previous plan.
                    MainActivity.db.deletePlan();

                    for (int i = 0; i < jarr.size(); i++) {
                        JSONObject job = jarr.getJSONObject(i);

                        // &= does not short-circuit, so every row is still inserted after one
                        // fails; the flag only records that some insert returned false. Each value
                        // is cast to String, so a non-string JSON value throws ClassCastException
                        // and ends the task through the catch.
                        insert_flag &= MainActivity.db.insertPlan(
                                (String) job.get("malespeed"),
                                (String) job.get("maxtimesperday"),
                                (String) job.get("femalespeed"),
                                (String) job.get("malemiles"),
                                (String) job.get("femalemiles"),
                                (String) job.get("eventno"),
                                (String) job.get("atttype"),
                                (String) job.get("eventname"),
                                (String) job.get("rulestartdt"),
                                (String) job.get("ruleenddt"),
                                (String) job.get("starttms"),
                                (String) job.get("endtms"),
                                (String) job.get("weekrg"),
                                (String) job.get("areaid"),
                                (String) job.get("ruleid")

                        );

                    }

                    if (!insert_flag) {
                        result = "";
                    } else {
                        result = result_info;
                    }

                    returnInfo = result;
                }
            }else{
                returnInfo = res;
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

    //执行后的动作，一般为更新等
    @Override
    protected void onPostExecute(String result) {

    }



    @Override
    protected void onProgressUpdate(Integer... values) {
        pd.setProgress(values[0]);
    }



}
