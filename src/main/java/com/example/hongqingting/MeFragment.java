/*
 * Builds the "me" tab: it inflates the profile layout, fills the name, sex, school, student
 * number, height and weight fields from the first record in MainActivity.db, and wires every
 * button on the page. onCreateView must call initView before addListener, because addListener uses
 * the button fields that initView assigns. Most actions open AlertDialogs that write straight back
 * to MainActivity.db. Others start background work: plan download, record sync, the update check
 * and rebinding the school. The two Handlers let that background work post results back to the UI
 * thread.
 */
package com.example.hongqingting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.hongqingting.util.HttpDownloadPlan;
import com.example.hongqingting.util.HttpUpdateSqlite;
import com.example.hongqingting.util.HttpUtils;
import com.example.hongqingting.util.NetworkTool;
import com.example.hongqingting.util.SystemUtil;
import com.example.hongqingting.util.Tools;
import com.mitenia.updater.AppUpdater;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

/**
 * 对应界面布局类
 */
public class MeFragment extends Fragment {
    /**
     * Message codes read by handler; only MSG_INSTALL leads to any action there.
     */
    public static final int MSG_ERROR = 3;
    public static final int MSG_INSTALL = 2;
    public static final int MSG_SHOW = 1;
    /**
     * Root view inflated in onCreateView; addmessage, addListener and initView all look up their
     * widgets through it, so it must be set before they run.
     */
    View view;
    /**
     * Assigned by initView and given click listeners by addListener, which is why initView has to
     * run first.
     */
    TextView btnExit,btnUpdate,btnRecommend;

    /**
     * Turns a MSG_INSTALL message into an install prompt for a downloaded APK; the sender must put
     * the file path under the Bundle key "apkSavePath".
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                final int what = msg.what;
                final Bundle data = msg.getData();
                switch (what) {
                    case MSG_ERROR:
                        break;
                    case MSG_INSTALL:
                        String apkSavePath = data.getString("apkSavePath");
                        Intent intentStartApk = new Intent(Intent.ACTION_VIEW);
                        // The file URI is typed with the APK MIME type so that ACTION_VIEW is
                        // resolved by the package installer.
                        intentStartApk.setDataAndType(Uri.fromFile(new File(apkSavePath)), "application/vnd.android.package-archive");
                        startActivity(intentStartApk);
                        break;
                    default:
                        break;
                }
            }catch (Exception ex){}
        }
    };
    /**
     * Public so background code can report a check-in result: what 1 shows a success toast, what 2
     * shows the failure notice, and other codes are ignored.
     */
    public Handler hdr = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        Toast.makeText(Pedometer.instance,"签到成功",Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Tools.showInfo(Pedometer.instance,"签到失败，请在指定地点进行签到");
                        break;
                }
            }catch (Exception ex){ex.printStackTrace();}
        }
    };
    /**
     * 定位SDK监听函数
     */
    class MyGdlocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Because the location client asks for an update every 1000 ms, this runs about once a
            // second while it is active. Each call starts a new NetworkTool carrying one longitude
            // and latitude pair as text.
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            Log.i("定位","经度="+longitude+",纬度="+latitude);
            NetworkTool tool = new NetworkTool("192.168.1.139",8013,"经度="+longitude+",纬度="+latitude);
            tool.start();
        }
    }
    //退出程序监听
    class MyListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The ispermlogout setting selects the exit path. An empty value only finishes the
            // activities. "1" also clears the stored data with db.exit and reopens MainActivity,
            // so the user starts at login again. Any other value behaves like the empty case.
            String logout=MainActivity.db.serachSysteminfo("ispermlogout");
            if(logout.equals("")){
                //相当于直接退出
                ((MyApplication) getActivity().getApplication())
                        .finishActivity();
            }else if(logout.equals("1")){
                //即退出程序还需要再退出登陆
                MainActivity.db.exit();
                ((MyApplication) getActivity().getApplication())
                        .finishActivity();
                // Runs after finishActivity so the fresh MainActivity is the one left open.
                startActivity(new Intent(MainActivity.instance,MainActivity.class));
            }else{
                ((MyApplication) getActivity().getApplication())
                        .finishActivity();
            }
        }
    }
    //检测更新类对话框
    class UpdateListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Fetches the hosted version description and lets AppUpdater compare it with the
            // installed build.
            AppUpdater.with(MeFragment.this.getActivity())
                     .setHostUpdateCheckUrl("http://updates.example/android/app_latest_version.json")
                    .check(true);
        }
    }
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null parent means the layout's root is inflated without the container's layout params.
        view = inflater.inflate(R.layout.fragment_me, null);
        TextView curversion = (TextView)view.findViewById(R.id.curversion);
        curversion.setText("当前版本:"+MainActivity.versionName);
        curversion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Tools.showInfo(getActivity(), "更新绑定信息");
                // Rebinding makes a blocking HTTP call, so it runs on its own thread instead of
                // the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        updateBindSchool();
                    }
                }).start();

            }
        });
        // initView must come before addListener, because addListener calls setOnClickListener on
        // fields that initView assigns.
        initView();
        addmessage();
        addListener();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    //加载用户信息
    private void addmessage(){
        TextView rl_name=(TextView)view.findViewById(R.id.rl_name);
        TextView rl_sex=(TextView)view.findViewById(R.id.rl_sex);
        TextView rl_school=(TextView)view.findViewById(R.id.rl_school);
        TextView rl_xuehao=(TextView)view.findViewById(R.id.rl_studentno);
        TextView hight=(TextView)view.findViewById(R.id.rl_hight);
        TextView weight=(TextView)view.findViewById(R.id.rl_weight);
        try {
            // Only the first record is shown. It is a comma-joined string: field 0 is name, 1 sex,
            // 2 school, 3 student number, 6 height and 7 weight.
            List<String> stulist = MainActivity.db.serachusermessage();
            String student = stulist.get(0);
            // A record with fewer than eight fields, such as "Li,M,S1,2001", throws at
            // studentFields[6]. The catch then shows the rebind notice, and only the fields set
            // before the throw stay filled.
            String[] studentFields=student.split(",");
            rl_name.setText(studentFields[0]);
            rl_sex.setText(studentFields[1]);
            rl_school.setText(studentFields[2]);
            rl_xuehao.setText(studentFields[3]);
            // The stored value can be the literal text "null"; in that case the layout's own text
            // stays in place.
            if(!studentFields[6].equals("null")){
                hight.setText(studentFields[6]);
            }
            if(!studentFields[7].equals("null")){
                weight.setText(studentFields[7]);
            }
        }catch (Exception ex){
            Tools.showInfo(Pedometer.instance,"您的绑定信息有误,请重新下载进行绑定");
        }
        //可修改服务器
        rl_name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String server=MainActivity.db.serachschooladdress();
                final EditText inputServer = new EditText(Pedometer.instance);
                inputServer.setText(server);
                AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
                builder.setTitle("设置ip").setIcon(android.R.drawable.ic_dialog_info).
                        setView(inputServer).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputAddress = inputServer.getText().toString();
                        // Whatever was typed is trimmed and saved as the school server address,
                        // with no format check.
                        MainActivity.db.updateSchoolAddress(inputAddress.trim());

                    }
                });
                builder.show();
                // Returning false leaves the long-press unconsumed.
                return false;
            }
        });
        // hight and weight are used inside these inner classes and so must stay effectively final.
        hight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText inputHeight = new EditText(Pedometer.instance);
                AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("请输入身高").setIcon(android.R.drawable.ic_dialog_info).
                        setView(inputHeight).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newHeight = inputHeight.getText().toString();
                        // The trimmed text is stored, but the label shows the input as typed,
                        // spaces included.
                        MainActivity.db.updateUserHight(newHeight.trim());
                        hight.setText(newHeight);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText inputWeight = new EditText(Pedometer.instance);
                AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("请输入体重").setIcon(android.R.drawable.ic_dialog_info).
                        setView(inputWeight).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newWeight = inputWeight.getText().toString();
                        // Same as height: the trimmed value goes to the database and the raw input
                        // goes to the label.
                        MainActivity.db.updateUserWeight(newWeight.trim());
                        weight.setText(newWeight);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }


    //监听方法
    private void addListener(){
        // Confirming clears the stored data through db.exit, then opens SchoolActivity so a school
        // can be bound again.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
                builder.setTitle("警告").setIcon(R.mipmap.act_ba_cancel).
                        setMessage("全部锻炼数据将会清空,请确保跑步记录已上传!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //清空数据
                                MainActivity.db.exit();
                                Intent intent = new Intent(MeFragment.this.getActivity(),SchoolActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        });
        //退出程序（按学校开关 ispermlogout 决定是否同时退出登录）
        view.findViewById(R.id.btn_me_quit).setOnClickListener(new MyListener());
        //检测更新
        UpdateListener listener=new UpdateListener();
        btnUpdate.setOnClickListener(listener);
        btnRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap creates a new cached pool, so repeated taps run separate
                    // HttpUpdateSqlite tasks in parallel. Any exception thrown while starting the
                    // task is ignored.
                    new HttpUpdateSqlite(Pedometer.instance).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                }catch (Exception ex){

                }
            }
        });

    }
    //初始化对象
    private void initView(){
        btnExit=(TextView)view.findViewById(R.id.btn_me_exit);
        btnUpdate=(TextView)view.findViewById(R.id.btn_me_update);
        btnRecommend = (TextView)view.findViewById(R.id.btn_me_recommend);
        View rl_locate = view.findViewById(R.id.btn_me_attendance);
        View  view_upload = view.findViewById(R.id.btn_runupdate);
        View   class_down=view.findViewById(R.id.btn_me_class);
        View  rl_runplan = view.findViewById(R.id.btn_view_runpara);
        View  rl_attendance = view.findViewById(R.id.btn_map_download);
        View rl_setting = view.findViewById(R.id.btn_me_setting);
        //隐藏不用的入口
        rl_attendance.setVisibility(View.GONE);
        rl_locate.setVisibility(View.GONE);
        //定位并发送坐标（入口已隐藏）
        rl_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    MyGdlocationListener gdl = new MyGdlocationListener();
                    // A new client is created on every tap and never stopped here, so each tap
                    // adds another one-second location stream.
                    AMapLocationClient mlocationClient = new AMapLocationClient(getActivity());
                    mlocationClient.setLocationListener(gdl);
                    AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                    //设置定位间隔,单位毫秒,默认为2000ms，最低1000ms。
                    mLocationOption.setInterval(1000);
                    //设置是否返回地址信息（默认返回地址信息）
                    mLocationOption.setNeedAddress(false);
                    //单位是毫秒，默认30000毫秒，建议超时时间不要低于8000毫秒。
                    mLocationOption.setHttpTimeOut(8000);
                    //关闭缓存机制
                    mLocationOption.setLocationCacheEnable(false);
                    //设置定位模式(进行精度)
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                    //给定位客户端对象设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                    //启动定位
                    mlocationClient.startLocation();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        //跑步记录列表
        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pedometer.instance, RunListActivity.class);
                startActivity(intent);
            }
        });
        //跑步计划界面
        rl_runplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means no plan has been downloaded yet, and only a hint is shown.
                List<String> res =MainActivity.db.getrunplanall();
                String message = "";
                if(res.size()==0){
                    message="请先下载跑步计划";
                }else{
                    // split takes a regex, so the pipe must be escaped; an unescaped "|" would
                    // split between every character. The fields used are: 0 and 2 male and female
                    // speed, 3 and 4 male and female distance, 8 and 9 the date range, 10 and 11
                    // the daily time window, and 12 the open weekdays.
                    String[] strings = res.get(0).split("\\|");
                    // The stored speeds are raw values; convSpeedStr turns them into the pace text
                    // shown under each group.
                    String malePace = MainActivity.db.convSpeedStr(strings[0]);
                    String femalePace = MainActivity.db.convSpeedStr(strings[2]);
                    // The placeholders are filled in order: dates, weekdays, times, then distance
                    // and pace for men, then for women.
                    message = String.format("日期范围："+"%s至%s\n"+"开放星期："+"%s\n"+
                            "日内时间："+"%s至%s\n\n"+"男生：\n"+
                                    "每%s米计为1次有效\n"+
                                    "配速要求："+"%s\n\n"+
                                    "女生：\n"
                                    +"每%s米计为1次有效\n"+
                                    "配速要求："+"%s",
                            strings[8],strings[9],strings[12],strings[10],strings[11],
                            strings[3],malePace,strings[4],femalePace);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
                builder.setTitle("跑步计划").
                        setMessage(message).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        //设置定位
        rl_setting.setOnClickListener(new View.OnClickListener() {
            // Shared by the three dialog callbacks: it is loaded when the dialog opens, changed by
            // the single-choice callback, and saved by the confirm button.
            int selectedIndex ;
            @Override
            public void onClick(View v) {
                selectedIndex = MainActivity.db.serachLocNoteStatus();
                // A stored value of 2 matches neither item in the two-item list. In that case
                // insertLocNoteStatus runs and the value is read again, so the preselected index
                // is 0 or 1.
                if(selectedIndex==2){
                    MainActivity.db.insertLocNoteStatus();
                    selectedIndex = MainActivity.db.serachLocNoteStatus();
                }
                String[] list = {"开启前台定位通知","关闭前台定位通知"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance)
                        .setTitle("请根据手机型号选择是否开启前台定位通知服务")
                        .setIcon(R.mipmap.act_ba_cancel)
                        .setSingleChoiceItems( list,selectedIndex, new DialogInterface.OnClickListener(  ) {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only stored when the user confirms, so cancelling keeps the old
                                // setting even after a different item was ticked.
                                selectedIndex = which;
                            }
                        })
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Index 0 means the foreground location notice is on and 1
                                        // means it is off, matching the order in list.
                                        MainActivity.db.updateLocNoteStatus(selectedIndex);

                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                builder.create().show();

            }
        });
        //下载计划
        class_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the sync button, this uses a new cached pool on each tap.
                new HttpDownloadPlan(Pedometer.instance)
                        .executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
            }
        });
        //入口已隐藏，无操作
        rl_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    //更新绑定学院
    private void updateBindSchool() {
        // Set before the request and left set whatever the outcome.
        SchoolActivity.readphone = true;
        try {
            // Element 0 is the student number and element 1 the school number; both go into the
            // request.
            String[] stunoSchoolno = MainActivity.db.getStudentnoSchoolno();
            String studentno = stunoSchoolno[0];
            String schoolno = stunoSchoolno[1];
            String urlpath = "http://cloud.example:8012/cloud/DflyServer";
            // The whole argument list is one bracketed string of quoted values, URL-encoded as
            // UTF-8 into the "name" form field. It holds the action name, student number, school
            // number, device id, brand, model, "android" and the system version.
            String reqBody = "name="
                    + URLEncoder
                    .encode("['bangdingschool','" +studentno+ "','" + schoolno + "','" + SystemUtil
                            .getIMEIDeviceId(getActivity()) + "','" + SystemUtil
                            .getDeviceBrand() + "','" + SystemUtil
                            .getSystemModel() + "','" + "android" + "','"
                            + SystemUtil.getSystemVersion() + "']", "UTF-8");
            String resultStr = HttpUtils.HttpPostPlain(urlpath, reqBody);
            // A blank reply is treated as a network failure. The literal reply "failed" returns
            // without any message.
            if (StringUtils.isBlank(resultStr)) {
                Tools.showInfo(getActivity(), "链接失败...请检查网络是否畅通");
                return;
            }
            if (resultStr.equals("failed")) {
                return;
            }
            String[] infos = resultStr.split(",");
            if (infos.length > 3) {
                String controllerurl = infos[1];
                String uuidkey = infos[2];
                String h5preurl = infos[3];
                MainActivity.db.insertAddress(controllerurl, schoolno);
                MainActivity.db.insertUUID(uuidkey, schoolno);
                MainActivity.db.insertH5url(h5preurl, schoolno);
                Tools.showInfo(getActivity(), "更新绑定信息成功@" + schoolno+"@"+controllerurl);
            } else {
                Tools.showInfo(getActivity(), "绑定失败，请退出重新绑定");
            }
        } catch (IOException e) {
            // Only an IOException is caught here; any other exception ends the worker thread.
            Tools.showInfo(getActivity(), "链接失败...请检查网络是否畅通@" + e.getMessage());
        }

    }
}
