/*
 * Fetches the student's run summary for the term from the school server and shows it in a dialog.
 * onPreExecute puts up a spinner that cannot be cancelled. doInBackground posts the student
 * number, uid and school number read from MainActivity.db, and keeps the m field when r is 1.
 * onPostExecute dismisses the spinner, then shows either the summary or a failure toast.
 */
package com.example.hongqingting.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpUpdateSqlite extends AsyncTask<String, Integer, String> {
    private ProgressDialog pd;
    private Context context;

    public HttpUpdateSqlite(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);//进度条样式
        pd.setMessage("数据查询中...");//显示消息
        pd.setCancelable(false);//按返回键进度条不消失。
        pd.show();

    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        try {
            String times = MainActivity.db.serachruntimes();
            // times holds the student number, uid and school number separated by commas; unlike
            // the run upload, this payload goes through HttpUtils without EncryptUtil.
            String data = "{'studentno':'" + times.split(",")[0] + "','uid':'" + times.split(",")[1] + "','schoolno':'" + times.split(",")[2] + "'}";

            String resultStr = HttpUtils.HttpPostGzip(MainActivity.db.serachschooladdress() + "Api/webserver/getRunDataSummary", data);
            if (!StringUtils.isBlank(resultStr)) {
                if (resultStr.equals("error")) {
                    // An "error" reply leaves the result empty, so the failure toast shows.
                    result = "";
                } else {
                    Map<String, String> map = (Map<String, String>) JSON.parse(resultStr);

                    // Any r other than 1 leaves result empty.
                    if (map.get("r").equals("1")) {//系统处理成功
                        result = map.get("m");
                    }

                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the empty result leads to the failure toast.
            e.printStackTrace();

        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        pd.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        System.out.println("result: " + result);
        // The spinner is dismissed before any dialog or toast, since the user cannot close it with
        // the back key.
        if (this.pd != null && this.pd.isShowing()) {
            this.pd.dismiss();
        }
        // A blank or whitespace-only result counts as failure here, which is stricter than the
        // empty-string check in HttpUpdateRunData.
        if (!StringUtils.isBlank(result)) {
            new AlertDialog.Builder(context)
                    .setTitle("跑步成绩")
                    .setMessage("本学期已锻炼" + result)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();  //对话框消失
                        }
                    })
                    .show();
        } else {
            Toast.makeText(context, "查询失败，请确认连接到校园网内", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        System.out.println("cancle");
    }
}
