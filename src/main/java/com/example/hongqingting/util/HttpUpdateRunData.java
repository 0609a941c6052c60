/*
 * Uploads the newest locally stored run to the school server in the background, then grades it
 * against the plan for the user's sex. doInBackground reads the limits, the run record, the
 * student identifiers and the stored route from MainActivity.db. It builds a JSON-like string,
 * encrypts it and posts it. If the server answers with r equal to 1 and no refusal code, it writes
 * a status for that run, keyed by its begin and end times. onPostExecute shows the returned string
 * in a dialog, or shows a connection-failure notice if the string is empty.
 */
package com.example.hongqingting.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpUpdateRunData extends AsyncTask<String, Integer, String> {
    private ProgressDialog pd;
    private Context context;

    public HttpUpdateRunData(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        String plandistance = "";
        String maxspeed = "";
        String minspeed = "";
        String sex = MainActivity.db.serachsex();
        try {
            String speedRange;
            // The sex value picks which plan distance and speed range apply; each range is stored
            // as "min-max", so "2-5" gives minspeed 2 and maxspeed 5.
            if (sex.equals("男")) {
                plandistance = MainActivity.db.serachrunplan();
                speedRange = MainActivity.db.serachrunspeed();
                minspeed = speedRange.split("-")[0];
                maxspeed = speedRange.split("-")[1];

            } else {
                plandistance = MainActivity.db.serachrunplan2();
                speedRange = MainActivity.db.serachrunspeed2();
                maxspeed = speedRange.split("-")[1];
                minspeed = speedRange.split("-")[0];
            }

            // times is a comma-separated string whose first field is sent as studentno and whose
            // second is sent as uid.
            String times = MainActivity.db.serachruntimes();
            // Only the most recent run record is uploaded
            List<String> pending = MainActivity.db.serachrunData();
            String newestRecord = pending.isEmpty() ? "" : pending.get(pending.size() - 1);
            if (newestRecord.length() < 1) {
                Tools.showInfo(Pedometer.instance, "你还没有跑步记录,快去跑步吧");
                return "你还没有跑步记录,快去跑步吧";
            }
            // Record fields are '@' separated: begin time, end time, distance, duration in
            // seconds, event number. Distance is scaled by 1000, so 2.5 becomes 2500.0 metres.
            Double distance = Double.parseDouble(newestRecord.split("@")[2]) * 1000;//单位米
            String time = newestRecord.split("@")[3];//时间（秒）
            String eventno = newestRecord.split("@")[4];
            String atttype = MainActivity.db.serachatttype(eventno);//事件类型
            String schoolno = MainActivity.db.serachschoolno();//学校代码
            String begintime = newestRecord.split("@")[0];
            String endtime = newestRecord.split("@")[1];
            // Speed is in metres per second: 2500 m over 600 s gives about 4.17.
            double speed = distance / Double.parseDouble(time);
            String location = MainActivity.db.serachrunway(begintime, endtime);
            // The stored route is turned back into bytes with ISO-8859-1 before
            // TeaUtils.decryptByTea reads it; a blank route or the literal "null" is sent
            // unchanged.
            if (StringUtils.isNotBlank(location) && !location.equals("null")) {
                location = TeaUtils.decryptByTea(location.getBytes("ISO-8859-1"));
            }

            //distance double要转string
            String distanceText = String.valueOf(distance).replace(',', '.');
            // Fields are joined into a single-quoted JSON-like string, which EncryptUtil encrypts
            // as a whole and OkHttpUtil.HttpPostGzip posts to the school base address read from
            // the database.
            String data = "{'begintime':'" + newestRecord.split("@")[0] + "','endtime':'" + newestRecord.split("@")[1] + "','uid':'" + times.split(",")[1] + "','schoolno':'" + schoolno + "','distance':'" + distanceText + "','speed':'" + speed + "','studentno':'" + times.split(",")[0] + "','atttype':'" + atttype + "','eventno':'" + eventno + "','location':'" + location + "','usetime':'" + time + "'}";
            String encryptedData = EncryptUtil.encrypt(data);
            String resultStr = OkHttpUtil.HttpPostGzip(MainActivity.db.serachschooladdress() + "Api/webserver/uploadRunData", encryptedData);
            if (!StringUtils.isBlank(resultStr)) {
                // The literal "error" reply is returned as the message, so onPostExecute also
                // shows it in a dialog.
                if (resultStr.equals("error")) {
                    Tools.showInfo(Pedometer.instance, "信息有误,查询失败");
                    return resultStr;
                } else {
                    Map<String, String> map = (Map<String, String>) JSON.parse(resultStr);

                    // When r is not 1, nothing is written locally and result stays empty, which
                    // onPostExecute reports as a connection failure.
                    if (map.get("r").equals("1")) {//系统处理成功
                        String ms = map.get("m");

                        if (StringUtils.isNotBlank(ms) && !ms.equals("null")) {
                            // These m codes are the server's refusal: the record stays pending
                            // and ungraded.
                            if (ms.equals("-1") || ms.equals("-100") || ms.equals("-2")) {
                                return "打卡失败,服务器未接受该记录[" + ms + "]";
                            } else {
                                result = "打卡成功,请稍后查询有效次数";
                            }
                        }
                        // The checks run in this order, so a run that is both too short and too
                        // fast is marked 2. Example: with plan 2000 and range 2-5, a run of 2500 m
                        // at 4.17 m/s passes all three checks and is marked 1.
                        if (distance < Double.parseDouble(plandistance)) {
                            MainActivity.db.updateRundataStatus(begintime, endtime, 2);//2无效标
                        } else if (speed > Double.parseDouble(maxspeed)) {
                            MainActivity.db.updateRundataStatus(begintime, endtime, 3);//3无效标
                        } else if (speed < Double.parseDouble(minspeed)) {
                            MainActivity.db.updateRundataStatus(begintime, endtime, 4);//4无效标
                        } else {
                            MainActivity.db.updateRundataStatus(begintime, endtime, 1);//已标记已经成功过
                            // A passing run returns early and keeps the plain success message.
                            return result;
                        }
                        // Any invalid status replaces the message.
                        result = "打卡成功,请稍后查询有效次数,您有不达标的记录哦";
                    }
                }
            }
        } catch (Exception e) {
            // Any parse, split or network exception yields an empty string, and so the
            // connection-failure notice.
            return "";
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
        // Empty results come from exceptions, blank replies or an r other than 1; every other
        // string, including server refusals and "error", is shown in a dialog.
        if (!result.equals("")) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage(result)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();  //对话框消失
                        }
                    })
                    .show();
        } else {
            Tools.showInfo(Pedometer.instance, "链接失败...请检查是否连接在校园网");
        }
    }

    @Override
    protected void onCancelled() {
        System.out.println("cancle");
    }
}
