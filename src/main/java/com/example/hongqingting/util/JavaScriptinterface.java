/*
 * Serves as the bridge that a WebView page calls to read location, school and student data, load
 * the school list, bind this device to a school account after login, check logins, and start a GPS
 * check-in. Most methods read and write the static MainActivity.db store, post to servers through
 * HttpUtils, and report to the user through Tools.showInfo on the shared static context. Binding
 * stores the login type first, then splits the login string by fixed comma and colon positions,
 * gets a device id, and contacts the server only when that id is non-empty. Check-in takes two
 * steps: qiandao starts a one-shot location request, and the inner listener later compares the fix
 * with the values qiandao stored.
 */
package com.example.hongqingting.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.SchoolActivity;
import com.example.hongqingting.SportFragmentGD;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class JavaScriptinterface extends Activity {
    /**
     * Set by qiandao and read by MyGdlocationListener when the fix arrives: gps is "lat,lon",
     * distance is a number compared with GeoUtil.getDistance times 1000, and type and id are
     * passed on with the check-in.
     */
    String distance, type, id, gps;
    // /声明mLocationClient对象
    public AMapLocationClient mLocationClient = null;
    /**
     * Static, so every instance and the inner listener share the context given to the most recent
     * constructor; getIMEI casts it to Activity, so it must be one when that path runs.
     */
    static Context context;

    /**
     * Only stores the context; the bridge never uses its own Activity state except in
     * onRequestPermissionsResult.
     */
    public JavaScriptinterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void show(String addText) {
        Tools.showInfo(context, addText);
    }

    @JavascriptInterface
    public String getlocation() {
        // Reads the static coordinates SportFragmentGD last stored, so the page gets whatever fix
        // that fragment holds, e.g. "lat=30.5&lon=117.2".
        return "lat=" + SportFragmentGD.lat + "&lon=" + SportFragmentGD.lon;
    }

    @JavascriptInterface
    public String getaddress() {
        // The stored address is split on "/", and element 2 is its host part, because the scheme's
        // "//" leaves an empty element 1.
        String schooladdress = MainActivity.db.serachschooladdress();
        String[] schooladdressarray = schooladdress.split("/");
        return schooladdressarray[2].split(":")[0];
    }

    @JavascriptInterface
    public String getstudentno() {
        return MainActivity.db.serachstudentno();
    }

    @JavascriptInterface
    public String getlocalschoolno() {
        return MainActivity.db.serachschoolno();
    }


    /**
     * check uses this to hash the password before it goes into the request.
     */
    public String EncoderByMd5(String str) throws NoSuchAlgorithmException {
        return MD5Utils.md5(str);
    }

    /**
     * 获取学校列表，返回下拉框选项
     */
    @JavascriptInterface
    public String getschoolno() {
        // Returns the school list as HTML option tags for a select box, caching each school on the
        // online path and falling back to the cached list when the server reply is blank.
        String data;
        try {
            // The request names the server action in a one-element list literal, sent URL-encoded
            // as the form field "name".
            String name = "['getschoolno']";
            data = HttpUtils.HttpPostPlain("http://cloud.example:8012/cloud/DflyServer", "name=" + URLEncoder.encode(name, "UTF-8"));
            if (!StringUtils.isBlank(data)) {
                // The literal reply "failed" means the server refused; any other non-blank reply
                // is parsed as a JSON array of school objects.
                if (!data.equals("failed")) {
                    JSONArray array = JSONArray.parseArray(data);
                    data = "";
                    for (Object x : array) {
                        // Each array element is turned back into text and parsed again so its
                        // fields can be read as a Map.
                        Map map = (Map) JSON.parse(x.toString());

                        //保存学校信息
                        String schoolno = (String) map.get("schoolno");
                        String schoolname = (String) map.get("schoolname");
                        String address = (String) map.get("address");
                        String h5url = (String) map.get("h5url");
                        String androidkey = (String) map.get("androidkey");


                        // Caching every school here is what later lets getSchoolAddress and
                        // getSchoolH5url, and the offline branch below, find it by school number
                        // or name.
                        MainActivity.db.insertSchoollist(schoolno, schoolname, address, h5url, androidkey, context);
                        // Each option ends with ";", e.g. two schools give "<option
                        // value='1'>A</option>;<option value='2'>B</option>;", so the page can
                        // split on ";".
                        data += "<option value='" + schoolno + "'>" + schoolname + "</option>;";
                    }
                    // removeEnd drops only the last ";"; an empty array leaves data as ""
                    // unchanged.
                    data = StringUtils.removeEnd(data, ";");
                } else {
                    data = "";
                    Tools.showInfo(context, "无法加载学校信息");
                }
            } else {
                // A blank reply is treated as no network, so the cached list is used instead.
                data = MainActivity.db.getSchoollist();
                // Strings of 10 characters or fewer count as no cache, e.g. an empty array "[]"
                // has length 2 and takes the else branch.
                if (data.length() > 10) {
                    JSONArray array = JSONArray.parseArray(data);
                    data = "";
                    for (Object x : array) {
                        Map map = (Map) JSON.parse(x.toString());

                        String schoolno = (String) map.get("schoolno");
                        String schoolname = (String) map.get("schoolname");
                        data += "<option value='" + schoolno + "'>" + schoolname + "</option>;";
                    }
                    // Cuts the last character, the ";" the loop appended after the final option.
                    data = data.substring(0, data.length() - 1);
                } else {
                    data = "";
                    Tools.showInfo(context, "不能获取学校信息，请检查网络连接");
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; a reply that fails to parse as JSON propagates to
            // the caller.
            data = "";
            e.printStackTrace();
            Tools.showInfo(context, "不能获取学校信息，请检查网络连接");
        }
        return data;
    }

    /**
     * 学生登陆进入系统成功之后掉的函数
     */

    @JavascriptInterface
    public void ssofinish(String loginresult) {
        // loginresult is "type|information"; the part before "|" decides which layout the
        // information part is parsed with.
        String type = loginresult.split("\\|")[0];
        // One row per key: the type is inserted the first time and updated after that.
        if (MainActivity.db.serachSysteminfo("type").equals("")) {
            MainActivity.db.insertSysteminfo("type", type);
        } else {
            MainActivity.db.updateSysteminfo("type", type);
        }
        // Student layout, e.g. "no:S1,school:10,Name,addr,key,sex:M": studentno "S1" sits between
        // the first ":" and the next ",", schoolno "10" follows ":" in comma field 1, fields 2, 3
        // and 4 are schoolname, address and androidkey as they stand, and gender "M" follows ":"
        // in field 5.
        if (type.equals("student")) {
            String infomation = loginresult.split("\\|")[1];
            String studentno = infomation.split(":")[1].split(",")[0];
            String schoolno = infomation.split(",")[1].split(":")[1];
            String androidkey = infomation.split(",")[4];
            String schoolname = infomation.split(",")[2];
            String address = infomation.split(",")[3];
            String gender = infomation.split(",")[5].split(":")[1];

            // Rows are written before the device id is checked; only the users row is removed
            // again when the id turns out empty.
            MainActivity.db.insertSchool(studentno, schoolname, address, gender, schoolno, "", "", "0");

            MainActivity.db.insertUsers(schoolno, "", gender, "", "", "", "1");

            // getIMEIDeviceId falls back to ANDROID_ID, so the empty branch runs only when neither
            // id is available.
            String imei = getIMEIDeviceId(context);
            // readphone tells SchoolActivity whether binding went ahead; false also goes with
            // deleting the users row just added.
            if (imei.equals("")) {
                Tools.showInfo(context, "请赋予权限之后退出重试");
                MainActivity.db.deleteUsers();
                SchoolActivity.readphone = false;
            } else {
                SchoolActivity.readphone = true;
                try {
                    // Values go between single quotes as they stand, together with brand, model
                    // and OS version from SystemUtil, then the whole list is URL-encoded.
                    String name = "['bangdingschool_local','" + schoolname + "','" + address + "','" + imei + "','" + SystemUtil.getDeviceBrand() + "','" + SystemUtil.getSystemModel() + "','android','" +
                            SystemUtil.getSystemVersion() + "']";
                    //统计系统信息
                    String data = HttpUtils.HttpPostPlain(MainActivity.db.getSchoolAddress(schoolname).replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer"), "name=" + URLEncoder.encode(name, "UTF-8"));
                    // The post goes to the school's cached address with "/DragonFlyServ/"
                    // rewritten to "/DragonFlyServ/DflyServer", so the school name must already be
                    // cached; a blank reply is reported as a connection failure.
                    if (!StringUtils.isBlank(data)) {
                        if (data.equals("failed")) {
                            Tools.showInfo(context, "绑定失败，请退出重新绑定");
                        } else {
                            //存地址，uuid
                            String rclocaladdress = data.split(",")[1];
                            // The reply is comma-separated: element 0 is skipped, then 1 is the
                            // local address, 2 the uuid and 3 the h5 url.
                            String uuid = data.split(",")[2];
                            String h5url = data.split(",")[3];
                            // All three values are stored against studentno, so later lookups need
                            // the same number.
                            MainActivity.db.insertAddress(rclocaladdress, studentno);
                            MainActivity.db.insertUUID(uuid, studentno);
                            MainActivity.db.insertH5url(h5url, studentno);
                            Tools.showInfo(context, "绑定成功");
                        }
                    } else {
                        Tools.showInfo(context, "链接失败...请检查网络是否畅通");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Tools.showInfo(context, "链接失败...请检查网络是否畅通");
                }
            }

        } else {
            // Other layout, e.g. "no:T1,name:N,School,addr,key,sex:F": studentno "T1" follows the
            // first ":", studentname "N" follows the second, fields 2, 3 and 4 are schoolname,
            // address and androidkey, and gender "F" follows ":" in field 5.
            String infomation = loginresult.split("\\|")[1];
            String studentno = infomation.split(":")[1].split(",")[0];
            String schoolname = infomation.split(",")[2];
            String androidkey = infomation.split(",")[4];
            String studentname = infomation.split(":")[2].split(",")[0];
            String address = infomation.split(",")[3];
            String gender = infomation.split(",")[5].split(":")[1];


            // studentname takes the position that the student branch fills with schoolno.
            MainActivity.db.insertSchool(studentno, schoolname, address, gender, studentname, "", "", "0");

            MainActivity.db.insertUsers(studentname, "", gender, "", "", "", "1");
            // This branch uses getIMEI, which asks for phone permission if needed and returns a
            // random UUID kept in preferences rather than a hardware id.
            String imei = getIMEI();
            if (imei.equals("")) {
                Tools.showInfo(context, "请赋予权限之后退出重试");
                MainActivity.db.deleteUsers();
                SchoolActivity.readphone = false;
            } else {
                SchoolActivity.readphone = true;
                try {
                    // A shorter action without device details, posted to the fixed cloud endpoint
                    // instead of the school's own address.
                    String name = "['bangdingschool','" + schoolname + "','" + address + "','" + imei + "']";
                    //统计系统信息
                    String data = HttpUtils.HttpPostPlain("http://cloud.example:8012/cloud/DflyServer", "name=" + URLEncoder.encode(name, "UTF-8"));
                    if (!StringUtils.isBlank(data)) {
                        if (data.equals("failed")) {
                            Tools.showInfo(context, "绑定失败，请退出重新绑定");
                        } else {
                            //存地址，uuid
                            String rclocaladdress = data.split(",")[1];
                            String uuid = data.split(",")[2];
                            String h5url = data.split(",")[3];
                            MainActivity.db.insertAddress(rclocaladdress, studentno);
                            MainActivity.db.insertUUID(uuid, studentno);
                            Log.d("urladdress", "uuid" + uuid);
                            MainActivity.db.insertH5url(h5url, studentno);
                            Tools.showInfo(context, "绑定成功");
                        }
                    } else {
                        Tools.showInfo(context, "链接失败...请检查网络是否畅通");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Tools.showInfo(context, "链接失败...请检查网络是否畅通");
                }
            }
        }
    }

    /**
     * 学生登陆进入系统成功之后掉的函数
     */

    @JavascriptInterface
    public void finish(String loginresult) {
        // Overloads rather than replaces Activity.finish(), which onRequestPermissionsResult still
        // calls; the login layouts here differ from ssofinish.
        String type = loginresult.split("\\|")[0];
        if (MainActivity.db.serachSysteminfo("type").equals("")) {
            MainActivity.db.insertSysteminfo("type", type);
        } else {
            MainActivity.db.updateSysteminfo("type", type);
        }
        // Student layout, e.g. "a:S1,b:N,c:P,d:M,10,School,key": colon fields 1 to 4 give
        // studentno "S1", studentname "N", profession "P" and gender "M", each cut at the next
        // ","; comma fields 4, 5 and 6 give schoolno "10", schoolname "School" and androidkey.
        if (type.equals("student")) {
            String infomation = loginresult.split("\\|")[1];
            String studentno = infomation.split(":")[1].split(",")[0];
            String schoolno = infomation.split(",")[4];
            String androidkey = infomation.split(",")[6];
            String studentname = infomation.split(":")[2].split(",")[0];
            String schoolname = infomation.split(",")[5];
            String profession = infomation.split(":")[3].split(",")[0];
            String gender = infomation.split(":")[4].split(",")[0];

            // The arguments go in a different order from ssofinish: school number and name come
            // second and third here.
            MainActivity.db.insertSchool(studentno, schoolno, schoolname, gender, studentname, profession, "", "0");

            MainActivity.db.insertUsers(studentname, "", gender, "", "", "", "1");

            String imei = getIMEIDeviceId(context);

            if (imei.equals("")) {
                Tools.showInfo(context, "请赋予权限之后退出重试");
                MainActivity.db.deleteUsers();
                SchoolActivity.readphone = false;
            } else {
                SchoolActivity.readphone = true;
                try {
                    // This request carries the school number and name instead of name and address.
                    String name = "['bangdingschool_local','" + schoolno + "','" + schoolname + "','" + imei + "','" + SystemUtil.getDeviceBrand() + "','" + SystemUtil.getSystemModel() + "','android','" +
                            SystemUtil.getSystemVersion() + "']";
                    // The address is looked up by school number, so getschoolno must have cached
                    // this school beforehand.
                    String address = MainActivity.db.getSchoolAddress(schoolno);
                    //统计系统信息
                    String data = HttpUtils.HttpPostPlain(address.replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer"), "name=" + URLEncoder.encode(name, "UTF-8"));
                    if (!StringUtils.isBlank(data)) {
//                        绑定失败
                        if (data.equals("failed")) {
                            Tools.showInfo(context, "绑定失败，请退出重新绑定");
                        } else {
                            // Only element 1 of the reply is used; the address and h5 url come
                            // from the cache instead of the reply.
                            String uuid = data.split(",")[1];

                            String h5url = MainActivity.db.getSchoolH5url(schoolno);

                            MainActivity.db.insertAddress(address, studentno);
                            // The stored uuid is the device id followed by the server value, e.g.
                            // "abc" + "123" becomes "abc123".
                            MainActivity.db.insertUUID(imei + uuid, studentno);
                            MainActivity.db.insertH5url(h5url, studentno);

                            // The success message here also shows the device's SDK level.
                            Tools.showInfo(context, "绑定成功[" + Build.VERSION.SDK_INT + "]");
                        }
                    } else {
                        Tools.showInfo(context, "链接失败...请检查网络是否畅通");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Tools.showInfo(context, "链接失败...请检查网络是否畅通");
                }
            }

        } else {
            // Other layout: schoolno, schoolname and androidkey are comma fields 2, 3 and 4, and
            // no gender or profession is parsed, so empty strings are stored for them.
            String infomation = loginresult.split("\\|")[1];
            String studentno = infomation.split(":")[1].split(",")[0];
            String schoolno = infomation.split(",")[2];
            String androidkey = infomation.split(",")[4];
            String studentname = infomation.split(":")[2].split(",")[0];
            String schoolname = infomation.split(",")[3];


            // Empty strings fill the gender and profession columns because this layout carries
            // neither.
            MainActivity.db.insertSchool(studentno, schoolno, schoolname, "", studentname, "", "", "0");

            MainActivity.db.insertUsers(studentname, "", "", "", "", "", "1");

            String imei = getIMEIDeviceId(context);
            if (imei.equals("")) {
                Tools.showInfo(context, "请赋予权限之后退出重试");
                MainActivity.db.deleteUsers();
                SchoolActivity.readphone = false;
            } else {
                SchoolActivity.readphone = true;
                try {
                    String name = "['bangdingschool_local','" + schoolno + "','" + schoolname + "','" + imei + "','" + SystemUtil.getDeviceBrand() + "','" + SystemUtil.getSystemModel() + "','android','" +
                            SystemUtil.getSystemVersion() + "']";
                    String address = MainActivity.db.getSchoolAddress(schoolno);
                    //统计系统信息
                    String data = HttpUtils.HttpPostPlain(address.replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer"), "name=" + URLEncoder.encode(name, "UTF-8"));
                    if (!StringUtils.isBlank(data)) {
//                        绑定失败
                        if (data.equals("failed")) {
                            Tools.showInfo(context, "绑定失败，请退出重新绑定");
                        } else {
                            //存地址，uuid
                            String uuid = data.split(",")[1];

                            String h5url = MainActivity.db.getSchoolH5url(schoolno);

                            MainActivity.db.insertAddress(address, studentno);
                            MainActivity.db.insertUUID(imei + uuid, studentno);
                            MainActivity.db.insertH5url(h5url, studentno);

                            Tools.showInfo(context, "绑定成功");
                        }
                    } else {
                        Tools.showInfo(context, "链接失败...请检查网络是否畅通");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Tools.showInfo(context, "链接失败...请检查网络是否畅通");
                }
            }
        }
    }

    /**
     * 获取imei,需要相关权限,否则不做任何操作
     */
    private String getIMEI() {
        // Without phone-state permission, this requests it on the context cast to Activity and
        // returns "" at once; the caller then aborts and the user has to try again after granting.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 111 is the request code passed back to onRequestPermissionsResult; its value is not
            // checked there.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
            return "";
        } else {
            Log.d("imei:", String.valueOf(getIMEIDeviceId(context)));
            // With permission granted, the hardware id is only logged, and the value returned is
            // an identity kept in default preferences.
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String uuid = mPreferences.getString("identity", null);
            // A missing or empty identity is replaced with a random UUID and saved under
            // "identity", so later calls return the same value until app data is cleared.
            if (uuid == null || uuid.equals("")) {
                uuid = UUID.randomUUID().toString();
                mPreferences.edit().putString("identity", uuid).apply();
            }
            return uuid;
        }
    }

    /**
     * 功能：获取设备ID
     * 参数：null
     * 返回值: String 设备唯一ID
     */
    public static String getIMEIDeviceId_old(Context context) {
        String deviceId;

        // From Android Q on, this uses ANDROID_ID; below that, it returns "" without phone
        // permission, otherwise the IMEI when getDeviceId is non-null, else ANDROID_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if (mTelephony.getDeviceId() != null) {
                deviceId = mTelephony.getImei();
            } else {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        Log.d("deviceId", deviceId);
        return deviceId;
    }

    /**
     * 功能：获取设备ID
     * 参数：null
     * 返回值: String 设备唯一ID
     */
    public static String getIMEIDeviceId(Context context) {
        String deviceId;

        // From Android Q on, this returns ANDROID_ID directly, since IMEI access is restricted
        // there for ordinary apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Below Q, the IMEI is used only when the telephony service exists, permission is
            // granted and getImei is non-null; otherwise the id starts empty.
            if ((mTelephony != null) && (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) && (mTelephony.getImei() != null)) {
                deviceId = mTelephony.getImei();
            } else {
                deviceId = "";
            }
            // Unlike getIMEIDeviceId_old, a missing permission or IMEI falls back to ANDROID_ID
            // instead of returning "".
            if (deviceId.isEmpty()) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        Log.d("deviceId", deviceId);
        return deviceId;
    }


    private JSONObject singlSignOn(String username, String password) throws IOException {
        // Requests a token with the password grant, passing URL-encoded credentials in the query
        // of a GET request.
        String loginaddress = "https://sso.university.example/oauth2.0/accessToken?grant_type=password&client_id=YOUR_CLIENT_ID&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        String loginresult = HttpUtils.HttpGet(loginaddress);
        if (!StringUtils.isBlank(loginresult)) {
            // A literal "401" reply becomes a JSON object whose "result" field holds the
            // wrong-credentials message that ssocheck passes back.
            if (loginresult.equals("401")) {
                return JSONObject.parseObject("{'result':'账号或密码错,请检查您的输后入重试.'}");
            } else {
                JSONObject loginresultjson = JSONObject.parseObject(loginresult);
                // When a token is present, the profile reply replaces the token reply; otherwise
                // the parsed token reply is returned as is.
                if (loginresultjson.containsKey("access_token")) {
                    String attrloginaddress = "https://sso.university.example/oauth2.0/profile?access_token=" + loginresultjson.getString("access_token");
                    String attrloginresult = HttpUtils.HttpGet(attrloginaddress);
                    Log.d("loginAddress", attrloginresult);
                    loginresultjson = JSONObject.parseObject(attrloginresult);
                }
                return loginresultjson;
            }
        }
        // A blank reply returns null, which ssocheck reports as a connection failure.
        return null;
    }

    //    回调函数onRequestPermissionsResult
//    接收申请结果
//    根据结果执行操作，是否同意
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read; a denial shows a message and finishes this Activity.
        switch (grantResults[0]) {
            case PackageManager.PERMISSION_GRANTED:
                Toast.makeText(this, "权限申请成功", Toast.LENGTH_SHORT).show();
                break;
            case PackageManager.PERMISSION_DENIED:
                Toast.makeText(this, "权限申请失败，用户拒绝权限", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /*    插件名称：ssocheck
          功    能：统一身份认证登录，返回姓名和性别
          参    数: 以逗号分隔的登录信息，第3项为账号，第4项为密码 */
    @JavascriptInterface
    public String ssocheck(String keycloak) throws NoSuchAlgorithmException {
        // The default message is returned when an exception is caught.
        String data = "链接失败...请检查网络是否畅通";
        try {
            Tools.showInfo(context, "加载中......");
            // Splitting twice on "," reads the account from field 2 and the password from field 3.
            JSONObject loginresult = singlSignOn(keycloak.split(",")[2], keycloak.split(",")[3]);
            if (loginresult != null) {
                // A profile reply holds an "attributes" object; the 401 reply and token replies
                // without a token do not, and go to the else branch.
                JSONObject keycloakresult = loginresult.getJSONObject("attributes");
                if (keycloakresult != null) {
                    // Returns e.g. "姓名:X,性别:Y" from the XM and XB attributes.
                    data = "姓名:" + keycloakresult.getString("XM") + ",性别:" + keycloakresult.getString("XB");
                } else
                    data = loginresult.getString("result");
            } else
                Tools.showInfo(context, "链接失败...请检查网络是否畅通");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @JavascriptInterface
    public String check(String login) throws NoSuchAlgorithmException {
        String data = "链接失败...请检查网络是否畅通";
        // Set when the school address contains one of the listed hosts, which picks the shorter
        // failure message.
        boolean ping = false;

        try {
            Tools.showInfo(context, "加载中......");
            // Field 0 is the school key, used both in the request and to look up the cached
            // address; fields 1 and 2 are sent as they stand, and field 3 is sent as its MD5 hash.
            String[] loginarray = login.split(",");
            String name = "['bangding'" + ",'" + loginarray[0] + "','" + loginarray[1] + "','" + loginarray[2] +
                    "'," + "'" + EncoderByMd5(loginarray[3]) + "']";
            // As with the binding posts, the cached address is rewritten to its DflyServer path
            // before posting.
            String address = MainActivity.db.getSchoolAddress(loginarray[0]);
            data = HttpUtils.HttpPostPlain(address.replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer"), "name=" + URLEncoder.encode(name, "UTF-8"));
            // The server reply is returned to the page unparsed; a blank reply returns as it is
            // after a message is shown.
            if (StringUtils.isBlank(data)) {
                // An address that matches none of these hosts gets the message suggesting the
                // campus network.
                String[] ipaddressstring = {"cloud.example", "partner-one.example", "partner-two.example"};
                for (String ip : ipaddressstring) {
                    if (address.contains(ip)) {
                        ping = true;
                        break;
                    }
                }
                if (!ping) {
                    Tools.showInfo(context, "链接失败...请检查网络是否畅通(如是校园网环境，请连接校园网)");
                } else
                    Tools.showInfo(context, "链接失败...请检查网络是否畅通");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 插件名称：excel
     */
    @JavascriptInterface
    public void excel(String name) {
        // Pedometer.instance is passed as the context, so the task runs against that object rather
        // than the bridge's context.
        HttpCheckExcelForAnQing httpCheckExcelForAnQing = new HttpCheckExcelForAnQing(Pedometer.instance, name);
        httpCheckExcelForAnQing.execute();
    }


    @JavascriptInterface
    public void qiandao(String gps, String distance, String type, String id) {
        // locway starts the request before the fields are stored; the listener reads gps,
        // distance, type and id only when the fix arrives.
        locway();
        this.gps = gps;
        this.distance = distance;
        this.type = type;
        this.id = id;
    }


    /**
     * Each call builds a new client on Pedometer.instance and replaces the one held in
     * mLocationClient; any exception is printed and no fix follows.
     */
    private void locway() {
        try {
            // 初始化mLocationClient对象
            MyGdlocationListener myGdlocationListener = new MyGdlocationListener();
            mLocationClient = new AMapLocationClient(Pedometer.instance);
            // 设置mLocationClient定位监听器
            mLocationClient.setLocationListener(myGdlocationListener);
            //初始化定位参数
            AMapLocationClientOption locationClientOption = new AMapLocationClientOption();

            //设置定位间隔时间
            locationClientOption.setInterval(1000);
            //一次签到只取一次定位
            locationClientOption.setOnceLocation(true);
            //不获取地址信息
            locationClientOption.setNeedAddress(false);
            //设置网络请求超时时间
            locationClientOption.setHttpTimeOut(8000);
            //关闭缓存机制
            locationClientOption.setLocationCacheEnable(false);
            //高精度定位（高精度），低功耗（利用网络），设备传感器（无网络时使用）
            locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // This second call replaces Hight_Accuracy, so Device_Sensors is the mode the client
            // receives.
            locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            mLocationClient.setLocationOption(locationClientOption);
            // With once-location set, the listener gets one fix and the client stops requesting.
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyGdlocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            double longitude = aMapLocation.getLongitude();//获取经度
            double latitude = aMapLocation.getLatitude();//获取纬度
            Log.i("定位", "经度=" + longitude + ",纬度=" + latitude);
            // gps must be "lat,lon"; without a comma no distance is computed and the point is
            // reported as incomplete.
            if (gps.contains(",")) {
                // The GeoUtil result is multiplied by 1000 before the comparison.
                double gpsdis = GeoUtil.getDistance(latitude, longitude, Double.parseDouble(gps.split(",")[0]), Double.parseDouble(gps.split(",")[1])) * 1000;
                // Strictly less than the threshold submits, e.g. distance "200" and a computed 150
                // submit, while 200 or more is rejected; a non-numeric distance throws
                // NumberFormatException.
                if (Double.parseDouble(distance) > gpsdis) {
                    // The fix's coordinates are sent as strings along with type and id from
                    // qiandao.
                    HttpCheckGpsForAttAnQing httpCheckGpsForAttAnQing = new HttpCheckGpsForAttAnQing(Pedometer.instance, latitude + "", longitude + "", type, id);
                    httpCheckGpsForAttAnQing.execute();
                } else {
                    Tools.showInfo(context, "距离过远,打卡失败");
                }
            } else {
                Tools.showInfo(context, "点位信息不完整");
            }

        }
    }

    /**
     * 插件名称：sportdata
     */

    @JavascriptInterface
    public String sportdata() throws NoSuchAlgorithmException {
        // Returned as is when the reply is blank or an exception is caught.
        String data = "链接失败...请检查网络是否畅通";
        try {
            // The request body always carries studentno 10000, not the stored student.
            String json = "{'studentno':'10000'}";
            String address = MainActivity.db.serachschooladdress();
            // The gzip post goes to the cached school address followed by the API path, so that
            // address must end with "/".
            data = HttpUtils.HttpPostGzip(address + "Api/webserver/sportdata", json);
            if (!StringUtils.isBlank(data)) {
                Map map = (Map) JSON.parse(data);
                // Reply codes: r other than "1" gives "", m "1" gives
                // "school|majornolist|majorlist", m "-1" gives "error", and any other m is
                // returned as it is.
                data = (String) map.get("r");
                if (data.equals("1")) {
                    data = (String) map.get("m");
                    if (data.equals("1")) {
                        data = (String) map.get("school") + "|" + map.get("majornolist") + "|" + map.get("majorlist");
                    } else if (data.equals("-1")) {
                        data = "error";
                    }
                } else {
                    data = "";
                }
            } else {
                Tools.showInfo(context, "链接失败...请检查网络是否畅通");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 插件名称：phb
     */
    @JavascriptInterface
    public String phb(String data) throws NoSuchAlgorithmException {
        String result = "链接失败...请检查网络是否畅通";
        try {
            // The runtimes row is read as "studentno,uid,schoolno" by index 0, 1 and 2.
            String[] runtimesplit = MainActivity.db.serachruntimes().split(",");
            // data is "rank range,time range" and is split on "," for the two scope fields.
            String json = "{'phfanwei':'" + data.split(",")[0] + "','sjfanwei':'" + data.split(",")[1] + "','uid':'" + runtimesplit[1] + "','studentno':'" + runtimesplit[0] + "','schoolno':'" + runtimesplit[2] + "'}";
            String address = MainActivity.db.serachschooladdress();
            result = HttpUtils.HttpPostGzip(address + "Api/webserver/phb", json);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or sending the request returns null rather than the
            // connection message.
            return null;
        }
        try {
            if (!StringUtils.isBlank(result)) {
                System.out.println(result);
                Map map = (Map) JSON.parse(result);
                result = (String) map.get("r");
                // Same code scheme as sportdata, but success gives "result|myresult".
                if (result.equals("1")) {
                    result = (String) map.get("m");
                    if (result.equals("1")) {
                        result = (String) map.get("result") + "|" + map.get("myresult");
                    } else if (result.equals("-1")) {
                        result = "error";
                    }
                } else {
                    result = "";
                }
            } else {
                Tools.showInfo(context, "链接失败...请检查网络是否畅通");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
