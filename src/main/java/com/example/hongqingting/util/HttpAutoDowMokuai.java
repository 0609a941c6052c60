/*
 * Fetches the teacher module list from the school server in the background and replaces the local
 * module table with it. On success it asks a shown TeacherFragmentSport to reload. Icons arrive as
 * Base64 text and are stored as decoded bytes. doInBackground returns "1" when the table was
 * replaced, the raw reply when it is blank or "error", and an empty string otherwise;
 * onPostExecute acts only on "1".
 */
package com.example.hongqingting.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.TeacherFragmentSport;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 下载教师端模块: answer m = [{id, modulename, modulepermission, parentid, ordernum, iconsrc (base64 png),
 * absoluteurl, ifopen, moduletype}] -> table moukuai.
 */
public class HttpAutoDowMokuai extends AsyncTask<String,Integer,String> {

    private Context context;

    public HttpAutoDowMokuai(Context context){
        super();
        this.context = context;
    }


    //后台运行
    @Override
    protected String doInBackground(String... params) {
        String returnInfo = "";

        try {
            String res = HttpUtils.HttpPostSchool("downloadMokuai", "");

            if(!StringUtils.isBlank(res) && !res.equals("error")) {
                Map<String, Object> ResultMap = (Map<String, Object>) JSON.parse(res);

                //校验数据成功
                String result_info = (String) ResultMap.get("r");

                if (result_info.equals("1")) {
                    JSONArray jarr = (JSONArray) ResultMap.get("m");
                    // The whole table is cleared before inserting, so modules dropped on the
                    // server disappear locally.
                    MainActivity.db.deleteMokuai();

                    for (int i = 0; i < jarr.size(); i++) {
                        JSONObject job = jarr.getJSONObject(i);
                        String icon = job.getString("iconsrc");
                        // A blank icon is stored as an empty array, which TeacherFragmentSport
                        // turns into no bitmap.
                        byte[] iconsrc = StringUtils.isBlank(icon) ? new byte[0] : Base64.decode(icon, Base64.DEFAULT);

                        MainActivity.db.insertMokuai(
                                job.getString("id"),
                                job.getString("modulename"),
                                job.getString("modulepermission"),
                                job.getString("parentid"),
                                job.getString("ordernum"),
                                iconsrc,
                                job.getString("absoluteurl"),
                                job.getString("ifopen"),
                                job.getString("moduletype")
                        );
                    }
                    returnInfo = result_info;
                }
            }else{
                returnInfo = res;
            }

        }catch (Exception e){

        }

        return returnInfo;

    }


    //执行后的动作：教师首页已显示时重新读取模块
    @Override
    protected void onPostExecute(String result) {
        // The fragment lookup needs a FragmentActivity; with any other context the table is still
        // updated, but nothing reloads.
        if ("1".equals(result) && context instanceof FragmentActivity) {
            // The teacher home page is found by the tag fm_0. If that tag holds another fragment
            // or none, nothing reloads now, and the page reads the table on its next resume.
            Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("fm_0");
            if (fragment instanceof TeacherFragmentSport) {
                ((TeacherFragmentSport) fragment).loadMokuai();
            }
        }
    }

}
