/*
 * Rechecks the stored binding against the school server and closes the app when the server rejects
 * it. doInBackground posts the "studentno,uid,schoolno" record to the login endpoint. A reply
 * whose "m" is "-1" deletes the stored users and becomes "error", which onPostExecute answers with
 * an alert whose only button calls System.exit(0). Any other result leaves the screen as it is.
 */
package com.example.hongqingting.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpCheckLogin extends AsyncTask<String,Integer,String> {

    private Context context;
    private ProgressDialog pd;

    public HttpCheckLogin(Context context){
        super();
        this.context = context;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        // Stays "" when "r" is not "1" or when an exception is swallowed, so those cases show
        // nothing.
        String result="";
        try {
            String runtimes = MainActivity.db.serachruntimes();
            String studentno = runtimes.split(",")[0];
            String uid = runtimes.split(",")[1];
            String schoolno = runtimes.split(",")[2];

            String runParam = "{'studentno':'"+studentno+"','uid':'"+uid+"','schoolno':'"+schoolno+"'}";
            String url=MainActivity.db.serachschooladdress()+"Api/webserver/login";
            String res = HttpUtils.HttpPostGzip(url, runParam);



            if(!StringUtils.isBlank(res)) {
                Map<String, Object> ResultMap = (Map<String, Object>) JSON.parse(res);

                //校验数据成功
                if (((String) ResultMap.get("r")).equals("1")) {
                    res = (String) ResultMap.get("m");

                    if (res.equals("-1")) {

                        // The stored users are removed before the dialog appears, so the binding
                        // is gone however the process ends.
                        MainActivity.db.deleteUsers();
                        res = "error";
                    }
                    result = res;
                }



            } else {
                result = res;
            }


        }catch (Exception e){

        }

        return result;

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
        System.out.println("result: "+result);
        if(result.equals("error"))
        {

            // setCancelable(false) means the dialog can be closed only with its button, which ends
            // the process.
            new AlertDialog.Builder(context).setTitle("提示").
                    setCancelable(false).
                    setMessage("您的绑定信息有误,请重新进行绑定[1]").
                    setPositiveButton("确定",new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            System.exit(0);
                        }
                    }).show();

        }

    }



    @Override
    protected void onProgressUpdate(Integer... values) {
        pd.setProgress(values[0]);
    }



}
