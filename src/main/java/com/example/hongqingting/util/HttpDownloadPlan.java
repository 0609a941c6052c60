/*
 * Downloads the run plan behind a progress spinner and reports the outcome. onPreExecute shows a
 * spinner that Back cannot close. doInBackground posts the stored "studentno,uid,schoolno" record
 * to the plan endpoint, replaces the local plan table with the returned rows and returns a status
 * code. onPostExecute closes the spinner; on "1" it starts HttpAutoDowGround and shows a
 * confirmation, and otherwise it shows a toast carrying the code and the request details.
 */
package com.example.hongqingting.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpDownloadPlan extends AsyncTask<String,Integer,String> {

    private Context context;
    private ProgressDialog pd;

    public HttpDownloadPlan(Context context){
        super();
        this.context = context;
    }
    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);   // 设置风格为圆形进度条
        pd.setMessage("下载计划中...");
        pd.setCancelable(false);  // 设置是否可以通过点击Back键取消

        pd.show();
    }

    //后台运行
    @Override
    protected String doInBackground(String... params) {
        // Status codes: "1" means every row was saved; "error" is passed through from the server;
        // "plan 保存异常@" means an insert failed; "2" means "r" was not "1"; "3" means the response
        // was blank; "4" means any exception, including a stored record with fewer than three
        // fields.
        String result="1";
        try {

            String runtimes = MainActivity.db.serachruntimes();
            String studentno = runtimes.split(",")[0];
            String uid = runtimes.split(",")[1];
            String schoolno = runtimes.split(",")[2];
            String runParam = "{'studentno':'"+studentno+"','uid':'"+uid+"','schoolno':'"+schoolno+"'}";

            String url=MainActivity.db.serachschooladdress()+"Api/webserver/downloadRunParam";
            String res = HttpUtils.HttpPostGzip(url, runParam);

            if(!StringUtils.isBlank(res)) {
                // "error" is returned before parsing because it is not JSON.
                if(res.equals("error")){
                    result = res;
                }
                else {
                    Map<String, Object> ResultMap = (Map<String, Object>) JSON.parse(res);

                    //校验数据成功
                    String result_info = (String) ResultMap.get("r");
                    boolean insert_flag = true;

                    if (result_info.equals("1")) {
                        JSONArray jarr = (JSONArray) ResultMap.get("m");
                        // Deleting first means a failed insert leaves a partly filled table
                        // instead of the previous plan.
                        MainActivity.db.deletePlan();

                        for (int i = 0; i < jarr.size(); i++) {
                            JSONObject job = jarr.getJSONObject(i);

                            // &= evaluates every insert, so later rows are still saved after one
                            // fails; the flag only records that one returned false. A non-string
                            // value makes its cast throw, and the task then returns "4".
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
                            result = "plan 保存异常@";
                        } else {
                            result = result_info;
                        }

                    } else {//没取得Plan借口返回
                        result = "2";

                    }


                }
            }else{
                result = "3";//没取得Plan借口返回
            }





        }catch (Exception e){
            result ="4";//未定错误
        }

        return result;

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        pd.setProgress(values[0]);
    }


    //执行后的动作，一般为更新等
    @Override
    protected void onPostExecute(String result) {
        // Dismissed before the branch so the spinner closes on both outcomes.
        pd.dismiss();
        if(result!=null && result.equals("1"))
        {
            // HttpAutoDowGround is started only after the plan has been saved successfully.
            new HttpAutoDowGround(context).execute();
            new AlertDialog.Builder(context).setTitle("提示").
                    setMessage("跑步计划已下载,您现在可以开始跑步啦").
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }).show();
        }
        else {
            String runtimes = MainActivity.db.serachruntimes();
            // The field count is checked here because this runs on the main thread outside any try
            // block; with fewer than three fields no toast is shown at all.
            if(runtimes.split(",").length>2){
                String studentno = runtimes.split(",")[0];
                String uid = runtimes.split(",")[1];
                String schoolno = runtimes.split(",")[2];
                String runParam = "{'studentno':'" + studentno + "','uid':'" + uid + "','schoolno':'" + schoolno + "'}";
                String address = MainActivity.db.serachschooladdress();
                // Joining the parts with "@" lets the status code, the request body and the server
                // address be read from one toast; a blank reply, for example, puts "3" between the
                // first two "@".
                String msg = "下载失败，请确认连接到校园网内@"+result+"@"+runParam+"@"+address;
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCancelled() {
        System.out.println("cancle");
    }


}
