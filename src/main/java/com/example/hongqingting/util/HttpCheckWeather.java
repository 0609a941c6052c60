/*
 * Fetches a weather page for one fixed pair of coordinates with an Apache HttpClient GET and
 * returns the body as text. The result handling matches HttpCheckLogin: only a body exactly equal
 * to "error" brings up the alert that cannot be cancelled and exits the process.
 */
package com.example.hongqingting.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class HttpCheckWeather extends AsyncTask<String,Integer,String> {

    private Context context;
    private ProgressDialog pd;

    public HttpCheckWeather(Context context){
        super();
        this.context = context;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        String result;
        try {

            // A new client and context are created on every execution; nothing is reused between
            // runs.
            HttpClient client =  new DefaultHttpClient();

            BasicHttpContext localContext = new BasicHttpContext();

            // Fixed strings, so the same location is requested every time.
            String longitude="116.29845";
            String latitude="39.95933";
            String url= "http://e.weather.com.cn/d/town/today?lat="+latitude+"&lon="+longitude;
            HttpGet getMethod = new HttpGet(url);
            HttpResponse response = client.execute(getMethod,localContext);
            // UTF-8 is used only when the response does not declare a charset of its own.
            result = EntityUtils.toString(response.getEntity(),"utf-8");
            System.out.println(response);


        }catch (Exception e){
            // A failed request returns "", which onPostExecute ignores.
            result = "";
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

            new AlertDialog.Builder(context).setTitle("提示").
                    setCancelable(false).
                    setMessage("您的绑定信息有误,请重新进行绑定[2]").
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
