/*
 * Lists the stored run records and uploads unsent runs to the school server. onCreate builds a
 * SimpAdapter over the runs read from MainActivity.db, and a tap on a row opens RunNoteActivity
 * with that run's begin and end times. The upload button starts httpUpdateRunData and uploadPhoto
 * together; neither waits for the other. In the background the task encrypts and posts each
 * pending record, then grades it against the event's plan and writes a status back to the
 * database. onPostExecute shows the outcome and reloads the list.
 */
package com.example.hongqingting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.bean.RunDataItem;
import com.example.hongqingting.util.BaseActivity;
import com.example.hongqingting.util.CONSTANT;
import com.example.hongqingting.util.EncryptUtil;
import com.example.hongqingting.util.OkHttpUtil;
import com.example.hongqingting.util.SimpAdapter;
import com.example.hongqingting.util.TeaUtils;
import com.example.hongqingting.util.Tools;
import com.example.hongqingting.util.Upload;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RunListActivity extends BaseActivity{
	public List<RunDataItem> runItems=null;
	private RecyclerView recyclerView;
	private SimpAdapter adapter;
	private ProgressDialog pd;
	private Context context;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.layout_runlist_item);
		final Button button=(Button)findViewById(R.id.textupload);
		context=this;
		// The count is checked once at creation, so a zero count leaves the button disabled for
		// this screen's lifetime.
		if(MainActivity.db.serachRundatatimes()==0){
			button.setEnabled(false);
			button.setTextColor(Color.GRAY);
		}
		findViewById(R.id.header_ib_imagebutton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RunListActivity.this.finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both calls only start asynchronous work, so this catch sees failures in starting
				// the tasks, not failures of the uploads themselves.
				try {
					upload();
					uploadPhoto();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		initData();
		initView();
		recyclerView= (RecyclerView)findViewById(R.id.ListView);
		
		runItems=getData();
		adapter=new SimpAdapter(RunListActivity.this, runItems);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new SimpAdapter.OnItemClickListener() {
			
			@Override
			public void onClick(String start, String end) {
				Intent intent=new Intent(Pedometer.instance,RunNoteActivity.class);
				intent.putExtra("begintime",start);
				intent.putExtra("endtime",end);
				startActivity(intent);
			}
		});
		//设置布局管理器
		LinearLayoutManager manager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
	}
	
	/**
	 * Creating the directory first means a fresh install yields an empty listing rather than a
	 * missing folder. Each file then gets its own Upload task posting to the school address, so N
	 * files produce N separate requests and zero files produce none.
	 */
	protected void uploadPhoto() {
		File photoDir = new File(CONSTANT.IMAGPATH);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		// 图片整体信息
		File photofiles[] = photoDir.listFiles();
		if (photofiles != null && photofiles.length > 0) {
			for (int i = 0; i < photofiles.length; ++i) {
				File file = photofiles[i];

				new Upload(file).execute(
						MainActivity.db.serachschooladdress() + "Api/webserver/uploadPhoto");
			}
		}
	}

	/**
	 * Returns null when the database read throws, and the adapter receives that null unchanged.
	 */
	private List<RunDataItem> getData() {
		List<RunDataItem> list=null;
		try {
			list=MainActivity.db.serachrunAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	public void replaceAll(){
		adapter.replaceAll(getData());
	}

	/**
	 * A throw from the count query is reported as a missing exercise plan. A zero count shows a
	 * hint instead of starting the task.
	 */
	protected void upload() {
		try {
			if(MainActivity.db.serachRundatatimes()==0){
				Tools.showInfo(Pedometer.instance,"您没有需要上传的数据,请完成跑步之后再来");
			}else{
				new httpUpdateRunData().execute();
			}
		} catch (Exception e) {
			Tools.showInfo(Pedometer.instance,"您还没有下载运动计划");
		}

	}
	/**
	 * Declares its own pd, which hides the activity's pd field, so only this instance is shown and
	 * dismissed.
	 */
	class httpUpdateRunData extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("数据上传中...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String sex=MainActivity.db.serachsex();
			String result="";
			try {
				// serachruntimes must return at least two comma-separated values, student number
				// first and uid second. Fewer values throw, and the outer catch ends the whole
				// upload.
				String[] runtimes = MainActivity.db.serachruntimes().split(",");
				String studentno = runtimes[0];
				String uid = runtimes[1];
				List<String> list = MainActivity.db.serachrunData();
				
				 if(list!=null &&list.size()>0){					Iterator<String> it = list.iterator();
				while (it.hasNext()) {
					String runData = it.next();
					// Fields are separated by "@": begin, end, distance, use time, event no, point
					// status, path, and rule id at index 8. Records with fewer than 9 fields are
					// skipped.
					String[] data = runData.split("@");
					if (data.length < 9) {
						continue;
					}
					// 距离(米)
					Double datadistance = Double.parseDouble(data[2]);
					// data[2] is scaled by 1000: "2.5" becomes 2500.0, and this scaled value is
					// sent and compared with the plan's distance.
					final double distance = datadistance * 1000;
					// 用时
					String usetime = data[3];
					String eventno = data[4];
					String atttype=MainActivity.db.serachatttype(eventno);
					String schoolno=MainActivity.db.serachschoolno();
					
					String begintime = data[0];
					String endtime = data[1];
					String pointstatus = data[5];
					String path = data[6];
					String ruleid = data[8];
					// 速度
					Double speed = distance / Double.parseDouble(usetime);
					String location = MainActivity.db.serachrunway(begintime,
							endtime);

					// Decryption is skipped for a blank value or the literal text "null".
					// ISO-8859-1 turns each char 0–255 back into exactly one byte before TEA
					// decryption.
					if (StringUtils.isNotBlank(location)) {
						if (!location.equals("null")) {
							byte[] locationBytes = location.getBytes("ISO-8859-1");
							location = TeaUtils.decryptByTea(locationBytes);
						}
					}
					// The distance text has any comma swapped for a dot before it is placed into
					// the single-quoted JSON string.
					String runJson="{'begintime':'" + begintime
							+ "','endtime':'" + endtime + "','uid':'" + uid
							+ "','schoolno':'" + schoolno
							+ "','distance':'"
							+ String.valueOf(distance).replace(',', '.')
							+ "','speed':'" + speed + "','studentno':'"
							+ studentno + "','atttype':'" + atttype +"','eventno':'" + eventno + "','location':'"
							+ location + "','pointstatus':'" + pointstatus
							+ "','usetime':'" + usetime + "'"
							+ ",'path':'" + path + "','ruleid':'" + ruleid + "'}";
					String reply;
					try {
						// Only IOException is caught here: its message is appended after "@", the
						// record keeps its status, and the loop moves on to the next record.
						String encryptedJson=EncryptUtil.encrypt(runJson);
						reply = OkHttpUtil.HttpPostGzip(
								MainActivity.db.serachschooladdress()
										+ "Api/webserver/uploadRunData",encryptedJson);
					} catch (IOException e) {
						// 网络异常时记下错误信息,继续上传下一条
						result += "@" + e.getMessage();
						continue;
					}
					// Each reply overwrites result, so after the loop it reflects the last record
					// that was posted.
					result = reply;
						if (StringUtils.isNotBlank(reply)) {
							// A reply without "r" throws NullPointerException in the next check,
							// and the outer catch then abandons the remaining records.
							Map<String, String> replyMap = (Map<String, String>) JSON
									.parse(reply);
							String replyCode = replyMap.get("r");
							// 判断服务器返回结果是否成功
							if (replyCode.equals("1")) {
								String replyMessage = replyMap.get("m");
								// 判断服务器是否有返回值
								if (StringUtils.isNotBlank(replyMessage)
										&& !replyMessage.equals("null")
										&& !replyMessage.equals("-1")
										&& !replyMessage.equals("-100")
										&& !replyMessage.equals("-2")) {
									result = "打卡成功,请稍后查询有效次数";
								} else {
									result = "";
								}
								// The plan row supplies a minimum distance and a "low-high" speed
								// range for the runner's sex. For example, "2-5" gives low 2 and
								// high 5.
								HashMap<String, String> map = MainActivity.db
										.getplan(eventno);
								String df="";
								String fs="";
								if(sex.equals("男")){
									df=map.get("malemiles");
									fs=map.get("malespeed");
								}else{
									df=map.get("femalemiles");
									fs=map.get("femalespeed");
								}
								String lowspeed=fs.split("-")[0];
								String hightspeed=fs.split("-")[1];
								// Status codes are written only when "r" is "1": 1 passed, 2
								// distance short, 3 too fast, 4 too slow. With distance 2500,
								// minimum 2000 and range 2-5, a speed of 4.17 stores 1.
								if (distance >= Double.parseDouble(df)) {
									if (speed > Double
											.parseDouble(hightspeed)) {
										//速度过快,不达标
										MainActivity.db
												.updateRundataStatus(
														begintime,
														endtime, 3);
										result = "打卡成功,请稍后查询有效次数,您有不达标的记录哦";
									} else if (speed < Double
											.parseDouble(lowspeed)) {
										//速度过慢,不达标
										MainActivity.db
												.updateRundataStatus(
														begintime,
														endtime, 4);
										result = "打卡成功,请稍后查询有效次数,您有不达标的记录哦";
									} else {
										//合格
										MainActivity.db
												.updateRundataStatus(
														begintime,
														endtime, 1);
									}
								} else {
									//距离不达标
									MainActivity.db.updateRundataStatus(
											begintime, endtime, 2);
									result = "打卡成功,请稍后查询有效次数,您有不达标的记录哦";
								}

							}

						}
				}
				// A null or empty pending list never enters the loop and returns the hint instead.
				return result;}else{
					return "你还没有跑步记录,快去跑步吧";
				}
				

			} catch (Exception e) {
				// Any other exception stops the loop part-way, so earlier records keep their new
				// statuses and later ones are left untouched.
				result += "@" + e.getMessage();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			pd.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();
			System.out.println("result: " + result);
			// The code is the text before the first "@". "200" is shown as a toast; anything else
			// opens a dialog whose OK button reloads the list so the new statuses appear.
			String code=result.split("@")[0];
			if(code!=null){
				if(code.equals("200")){
					Tools.showInfo(Pedometer.instance, result);
				}else{
					new AlertDialog.Builder(context).setTitle("提示").setMessage(result).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							adapter.replaceAll(getData());
						}
					}).show();
				}
					
				
			}else{
				Tools.showInfo(Pedometer.instance,"链接失败...请检查是否连接在校园网");
			}
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}

	}
	private void initData() {
		
	}

	private void initView() {
	
	}
}
