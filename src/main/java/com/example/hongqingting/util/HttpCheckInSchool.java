/*
 * Checks that the device can reach the school server. onPreExecute shows a spinner that Back
 * cannot close, and doInBackground posts the stored "studentno,uid,schoolno" record to the login
 * endpoint. onPostExecute then closes the spinner and either signals the sport screen to continue
 * or shows a toast. Success needs both "r" and the message field "m" to equal "1".
 */
package com.example.hongqingting.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.SportFragmentGD;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpCheckInSchool extends AsyncTask<String,Integer,String> {

    private Context context;
    private ProgressDialog pd;

    public HttpCheckInSchool(Context context){
        super();
        this.context = context;
    }
    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);   // 设置风格为圆形进度条
        pd.setMessage("查询连接中...");
        pd.setCancelable(false);  // 设置是否可以通过点击Back键取消


        pd.show();
    }

    //后台运行
    @Override
    protected String doInBackground(String... params) {
        // The result becomes the value of "m" when "r" is "1", "" for any other code or on an
        // exception, and the raw response when that is blank.
        String result="1";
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
                    result = (String) ResultMap.get("m");


                } else {
                    result = "";
                }
            } else {
                result = res;
            }


        }catch (Exception e){
            result = "";
        }

        return result;

    }


    @Override
    protected void onCancelled() {
        System.out.println("cancle");
    }


    //执行后的动作，一般为更新等
    @Override
    protected void onPostExecute(String result) {
        System.out.println("result: "+result);
        if(result.equals("1"))
        {
            pd.dismiss();
            // Looks up the fragment tagged "fm_0" through Pedometer's static instance and sends
            // empty message 0 to its handler; that activity and fragment must exist when the task
            // ends.
            SportFragmentGD sportFragment = (SportFragmentGD) Pedometer.instance.getSupportFragmentManager().findFragmentByTag("fm_0");
            sportFragment.mhandler.sendEmptyMessage(0);
        }
        else
        {pd.dismiss();

            // Every other result ends here, including "" from an exception and any "m" value other
            // than "1".
            Toast.makeText(context,"查询失败，请确认连接到校园网内",Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    protected void onProgressUpdate(Integer... values) {
        pd.setProgress(values[0]);
    }



}
