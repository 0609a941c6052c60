/*
 * Hosts the app's main screen as three tabs of fragments behind three buttons, choosing a student
 * or a teacher set of fragments from the stored "type" value in the database. onCreate publishes
 * the activity in the static instance field, asks for location and storage permissions, builds the
 * tab set and shows tab 0. MyListener then swaps the visible tab by hiding one fragment and
 * showing another in a single transaction. Each fragment is added under the tag "fm_" plus its
 * index, so a recreated activity can take the same fragments back. Every resume starts five util
 * tasks, and the back key steps back through web history on the H5 tab before a double-press exit.
 */
package com.example.hongqingting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.hongqingting.util.BaseToActivity;
import com.example.hongqingting.util.DatabaseHelper;
import com.example.hongqingting.util.HttpAutoDowGround;
import com.example.hongqingting.util.HttpAutoDowMokuai;
import com.example.hongqingting.util.HttpAutoDowPlan;
import com.example.hongqingting.util.HttpAutoDowSchoolList;
import com.example.hongqingting.util.HttpAutoDowType;
import com.example.hongqingting.util.Tools;
import com.tencent.smtt.sdk.WebView;

public class Pedometer extends BaseToActivity {

    /**
     * Set in onCreate and passed as the context to the database helper, the permission calls and
     * the resume tasks, so those need onCreate to have run first.
     */
    public static Pedometer instance;
    boolean isEx = false;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Shared by all instances because it is static; at most 10 streams play at once, and
     * spStreamId keeps the id of the last stream started so pausePlayer can stop it.
     */
    private static SoundPool sp = new SoundPool.Builder().setMaxStreams(10).build();
    private static int spStreamId = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Read before the key check because the back handling depends on which tab is showing;
        // MyListener keeps currentShowFragmentIndex in step with the buttons.
        Fragment fragment = fragments[currentShowFragmentIndex];
        // A repeat count of 0 takes only the first event of a press, so holding Back down doesn't
        // count as several presses toward exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // TeacherFragmentH5 sits at index 1 in both the student and the teacher tab sets, so
            // either set gets the web-history behaviour on that tab.
            if (fragment instanceof TeacherFragmentH5) {
                View fragview = fragment.getView();
                WebView chatWebView = (WebView) fragview.findViewById(R.id.chatWebView);

                // Back first steps through the web view's history; only when there is none left
                // does it fall through to the double-press exit.
                if (chatWebView.canGoBack()) {
                    chatWebView.goBack();
                    return true;//拦截不执行父方法
                } else {
                    exit();
                    return true;//拦截不执行父方法
                }
            } else {
                exit();
                return true;//拦截不执行父方法
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit prompt; it is 0 until then, so the first
     * press always prompts.
     */
    private long mExitTime;
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // These five tasks are built fresh and run on every resume, not only the first, so each
        // return to the foreground runs them again; they get the static instance set in onCreate.
        new HttpAutoDowSchoolList(instance).execute(new String[0]);
        new HttpAutoDowPlan(instance).execute(new String[0]);
        new HttpAutoDowGround(instance).execute(new String[0]);
        new HttpAutoDowType(instance).execute(new String[0]);
        new HttpAutoDowMokuai(instance).execute(new String[0]);

        super.onResume();
    }

    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running while the screen may turn off, and the
            // canonical class name serves as the lock tag; it is held with no timeout until
            // releaseWakeLock.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // Checking isHeld avoids releasing a lock that is no longer held, which PowerManager
        // rejects with an exception; clearing the field lets acquireWakeLock create a new one.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void setAppBackgroundPlayer() {
        playSound(MainActivity.instance, R.raw.num_1);
    }

    private void pausePlayer() {
        sp.stop(spStreamId);
    }

    public static void playSound(Context context, int resId) {
        // load returns at once and decodes in the background, so playback waits for the
        // load-complete callback below.
        sp.load(context, resId, 1); // 播放本地音乐第一种方式

        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            // A loop count of -1 repeats the sound until it is stopped, and the returned stream id
            // is stored so pausePlayer can stop this stream.
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 加载完成后循环播放
                spStreamId = soundPool.play(sampleId, 1.0f, 1.0f, 1, -1, 1.0f);
            }
        });
    }

    private void exit() {
        // Two presses must fall within 2000 ms: a first press at 10000 with mExitTime 0 gives
        // 10000 > 2000, so it prompts and stores 10000; a second press at 11500 gives 1500, which
        // is not above 2000, so the app exits.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            // finish alone would only close this activity; System.exit(0) then ends the whole
            // process.
            System.exit(0);
        }
    }

    /**
     * Written by onCreate and by MyListener; it holds the tab being switched to, while
     * currentShowFragmentIndex holds the one shown.
     */
    int clickBtnIndex;
    /**
     * Index i maps to the button in btnArray[i] and to the fragment tag "fm_" + i.
     */
    Fragment[] fragments = new Fragment[3];
    Button[] btnArray = new Button[3];
    int currentShowFragmentIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the database helper and the permission checks, which all take instance
        // as their context.
        instance = this;//静态化
        // The helper is shared through MainActivity and is built here only when no earlier screen
        // has made it.
        if (MainActivity.db == null) {
            MainActivity.db = new DatabaseHelper(instance);
        }

        String uid = MainActivity.db.serachuid();

        // Both requests are sent one right after the other; the answers arrive later in
        // onRequestPermissionsResult, told apart by request code.
        checkState();
        checkReadWrite();

        uid.equals("");
        try {
            // Any value other than "teacher" selects the student layout and fragments; the teacher
            // branch builds the same three-tab structure with its own fragments.
            String type = MainActivity.db.serachSysteminfo("type");
            if (!type.equals("teacher")) {
                setContentView(R.layout.main_fragment);
                //显示运动主界面
                fragments[0] = new SportFragmentGD();
                fragments[1] = new TeacherFragmentH5();
                fragments[2] = new MeFragment();

                // 获取fragment管理器
                FragmentManager fm = getSupportFragmentManager();
                // 开启事务
                FragmentTransaction transaction = fm.beginTransaction();
                // Runs before tab 0 is added so that, after recreation, the fragments[] slots hold
                // the manager's restored fragments instead of the fresh ones just made; those are
                // hidden so that only tab 0 ends up shown.
                takeBackTabs(fm, transaction);
                // 将第0个添加到界面

                String fmTag;
                clickBtnIndex = 0;
                Fragment fragment = fragments[clickBtnIndex];
                // Only tab 0 is added here; tabs 1 and 2 are added the first time their button is
                // clicked, and the tag lookup stops a second fragment from being added under the
                // same tag.
                if (!fragment.isAdded()) {
                    if (fm.findFragmentByTag(fmTag = ("fm_" + clickBtnIndex)) == null) {
                        transaction.add(R.id.fragment_container, fragment, fmTag);
                    }
                }
                // Shows tab 0, whether restored or newly added; because the hides and this show
                // share one transaction, tab 0 is the only visible fragment after the commit.
                transaction.show(fragments[0]);
                transaction.commit();

                // 将三个按钮添加到数组中
                btnArray[0] = (Button) findViewById(R.id.btn_main_fragment_sport);
                btnArray[1] = (Button) findViewById(R.id.btn_main_fragment_discover);
                btnArray[2] = (Button) findViewById(R.id.btn_main_fragment_me);

                MyListener listener = new MyListener();
                // 给三个按钮添加监听
                for (Button b : btnArray) {
                    b.setOnClickListener(listener);
                }
                // 让第0个按钮处于选中状态
                btnArray[currentShowFragmentIndex].setSelected(true);
            } else {
                // The teacher layout needs the same fragment_container and the same three button
                // ids, since the code below looks them up in the same way.
                setContentView(R.layout.main_teacherfragment);
                //显示打卡主界面
                TeacherFragmentSport fg_Sport = new TeacherFragmentSport();
                TeacherFragmentH5 fg_H5 = new TeacherFragmentH5();
                TeacherforMeFragment fg_Me = new TeacherforMeFragment();
                fragments[0] = fg_Sport;
                fragments[1] = fg_H5;
                fragments[2] = fg_Me;

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                takeBackTabs(fm, transaction);
                clickBtnIndex = 0;
                String fmTag;
                Fragment fragment = fragments[clickBtnIndex];
                if (!fragment.isAdded()) {
                    if (fm.findFragmentByTag(fmTag = ("fm_" + clickBtnIndex)) == null) {
                        transaction.add(R.id.fragment_container, fragment, fmTag);
                    }
                }
                transaction.show(fragments[0]);
                transaction.commit();
                // 将三个按钮添加到数组中
                btnArray[0] = (Button) findViewById(R.id.btn_main_fragment_sport);
                btnArray[1] = (Button) findViewById(R.id.btn_main_fragment_discover);
                btnArray[2] = (Button) findViewById(R.id.btn_main_fragment_me);

                MyListener listener = new MyListener();
                // 给三个按钮添加监听
                for (Button b : btnArray) {
                    b.setOnClickListener(listener);
                }
                // 让第0个按钮处于选中状态
                btnArray[currentShowFragmentIndex].setSelected(true);
            }
        } catch (Exception ex) {
            // Any failure while reading the type or building the tabs is only printed, so onCreate
            // still returns normally.
            ex.printStackTrace();
        }
    }

    /** A recreated activity gets its tabs back from the manager: those stand in fragments[], hidden; the caller shows tab 0. */
    private void takeBackTabs(FragmentManager fm, FragmentTransaction transaction) {
        for (int i = 0; i < fragments.length; i++) {
            // These are the same fm_0 to fm_2 tags given when tabs are added in onCreate and
            // MyListener.
            Fragment restored = fm.findFragmentByTag("fm_" + i);
            if (restored != null) {
                fragments[i] = restored;
                transaction.hide(restored);
            }
        }
    }

    private void checkReadWrite() {
        // TIRAMISU is API 33; on newer versions no request is made at all.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            int checkPermissionState = ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE);//检查权限状态
            if (checkPermissionState != PackageManager.PERMISSION_GRANTED) {//如果权限状态不为允许
                // Both storage permissions go in one request under code 123, but the result
                // handler looks only at grantResults[0], the write permission.
                ActivityCompat.requestPermissions(instance//请求权限方法
                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}//权限字符串数组
                        , 123);//请求码
            }
        }
    }

    private void checkCamera() {
        // Request code 222 is matched in onRequestPermissionsResult to show the camera message.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            int checkPermissionState = ContextCompat.checkSelfPermission(instance, Manifest.permission.CAMERA);//检查权限状态
            if (checkPermissionState != PackageManager.PERMISSION_GRANTED) {//如果权限状态不为允许
                ActivityCompat.requestPermissions(instance//请求权限方法
                        , new String[]{Manifest.permission.CAMERA}//权限字符串数组
                        , 222);//请求码
            }
        }
    }

    private void checkState() {
        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Code 100 is answered in onRequestPermissionsResult; on a grant the user is told
                // to exit and reopen the app.
                ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                //已经授权
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // An empty grantResults array, as when the request is cancelled, counts as a refusal.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意
                Tools.showInfo(instance, "获取权限成功,请退出重新打开["+Build.VERSION.SDK_INT+"]");
            } else {
                // 用户不同意
                Tools.showInfo(instance, "定位权限获取失败,您将不能进行跑步["+Build.VERSION.SDK_INT+"]");
            }
            // Returning here means code 100 skips the call to super at the end; codes 123, 222 and
            // any others reach it.
            return;
        }else if(requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意
                Tools.showInfo(MainActivity.instance, "读写权限获取成功["+Build.VERSION.SDK_INT+"]");
            } else {
                //不同意
                Tools.showInfo(MainActivity.instance, "读写权限获取不成功,可能无法存储必要文件["+Build.VERSION.SDK_INT+"]");
            }
        } else if(requestCode == 222) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意
                Tools.showInfo(MainActivity.instance, "相机权限获取成功["+Build.VERSION.SDK_INT+"]");
            } else {
                //不同意
                Tools.showInfo(MainActivity.instance, "相机权限获取不成功,可能无法拍照["+Build.VERSION.SDK_INT+"]");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Switching on R.id values needs this suppression because lint doesn't treat resource ids as
     * constants.
     */
    @SuppressLint("NonConstantResourceId")
    class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // 按下哪个，哪个编号就要赋给clickBtnIndex
                switch (v.getId()) {
                    // A view id outside the three cases leaves clickBtnIndex at its previous
                    // value.
                    case R.id.btn_main_fragment_sport:
                        clickBtnIndex = 0;
                        break;
                    case R.id.btn_main_fragment_discover:
                        clickBtnIndex = 1;
                        break;
                    case R.id.btn_main_fragment_me:
                        clickBtnIndex = 2;
                        break;
                }
                // 判断点击的按钮是否为当前按钮，如果不是，将原来的隐藏，显示点击的界面
                if (clickBtnIndex != currentShowFragmentIndex) {
                    // Reached only when another tab is clicked: with tab 0 shown and the me button
                    // pressed, clickBtnIndex is 2, fragments[0] is hidden, fragments[2] is added
                    // under fm_2 if the manager doesn't have it yet, and then it is shown, all in
                    // one commit.
                    FragmentManager fm = getSupportFragmentManager();
                    // 开启事务
                    FragmentTransaction transaction = fm.beginTransaction();
                    // 将当前显示的fragment设为隐藏状态
                    transaction.hide(fragments[currentShowFragmentIndex]);
                    String fmTag;
                    Fragment fragment = fragments[clickBtnIndex];
                    if (!fragment.isAdded()) {
                        if (fm.findFragmentByTag(fmTag = ("fm_" + clickBtnIndex)) == null) {
                            transaction.add(R.id.fragment_container, fragment, fmTag);
                        }
                    }
                    transaction.show(fragment);
                    // After this, the button states and currentShowFragmentIndex are updated even
                    // when the same tab was clicked, which leaves that button selected.
                    transaction.commit();
                }
                // 将当前的按钮设为非选中状态
                btnArray[currentShowFragmentIndex].setSelected(false);
                // 将点击的按钮，更换为选中状态
                btnArray[clickBtnIndex].setSelected(true);
                // 把点击按钮在按钮数组中的位置，作为当前按钮
                currentShowFragmentIndex = clickBtnIndex;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
