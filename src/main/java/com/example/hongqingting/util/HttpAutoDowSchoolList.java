/*
 * Fetches the school directory in the background. doInBackground posts one form field to a fixed
 * directory service, reads the reply as a JSON array of school objects, and inserts each object
 * into the local school list through MainActivity.db. The constructor only stores the context and
 * the pre and post hooks are empty, so nothing on screen follows the download.
 */
package com.example.hongqingting.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.example.hongqingting.MainActivity;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpAutoDowSchoolList extends AsyncTask<String,Integer,String> {

    private Context context;
    private ProgressDialog pd;

    public HttpAutoDowSchoolList(Context context){
        super();
        this.context = context;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        // Returns "" after the rows are inserted or when an exception is swallowed, and returns
        // the raw response when it is blank or "failed".
        String result="";

        try {

            String url="http://school-directory.example:8012/cloud/DflyServer";
            // The value is URL-encoded because its brackets and quotes may not appear raw in a
            // form-encoded body.
            String res = HttpUtils.HttpPostPlain(url, "name="+ URLEncoder.encode("['getschoolno']","UTF-8"));


            if(!StringUtils.isBlank(res)) {


                //校验数据成功
                if (!res.equals("failed")) {
                    JSONArray jarr =  JSONArray.parseArray(res);


                    for (int i = 0; i < jarr.size(); i++) {
                        // Each element is turned back into text and parsed again so it can be read
                        // as a map; a missing key yields null, which is passed on as it is.
                        Map<String, Object> ResultMap =  (Map<String, Object>) JSON.parse(jarr.get(i).toString());

                        String schoolno = (String) ResultMap.get("schoolno");
                        String schoolname = (String) ResultMap.get("schoolname");
                        String address = (String) ResultMap.get("address");
                        String h5url = (String) ResultMap.get("h5url");
                        String androidkey = (String) ResultMap.get("androidkey");



                        // Nothing is deleted before inserting, unlike the plan downloads, and the
                        // last column is always passed as null.
                        MainActivity.db.insertSchoollist(
                                schoolno,
                                schoolname,
                                address,
                                h5url,
                                androidkey,
                                null


                        );

                    }

                    result = "";

                } else {
                    Tools.showInfo(context, "无法加载学校信息");
                    result = res;
                }
            }else{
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

    }



    @Override
    protected void onProgressUpdate(Integer... values) {
        pd.setProgress(values[0]);
    }



}
