/*
 * Checks for a newer app version in the background and, once the user confirms, requests the
 * update. run parses the first entry of the server's version list into the instance fields and, if
 * its code is greater than the local one, shows a confirmation dialog on this thread's own Looper.
 * Confirming shows the spinner and starts a worker thread that posts school, student, device and
 * version data, then hands any reply other than "failed" to DownloadUtils. The fields must be
 * filled by getServerVerCode before doNewVersionUpdate reads them. update builds the install
 * intent for the saved APK.
 */
package com.example.hongqingting.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateThread extends Thread
{
	public static ProgressDialog pBar;
	/**
	 * Stays 0 when the server list is empty, and is set to -1 when the first entry is malformed.
	 */
	private int newVerCode = 0;// 新版本号
	private String newVerName = ""; // 新版本名称
	private String verIntroduction = "";
	private String updateexplain = "";
	private String updateUrl = "http://update-server.example:8012/cloud/resultcollect/";// 更新链接地址

	public void run()
	{
		// A failed check skips the update. The server code must be strictly greater: 12 against a
		// local 11 shows the dialog, and 12 against 12 does nothing.
		if (getServerVerCode())
		{
			int vercode = Config.getVerCode(MainActivity.instance);
			if (newVerCode > vercode)
			{
				doNewVersionUpdate();
			}
		}
	}

	/**
	 * Returns false if the request or parse throws; a null or non-array reply lands in the outer
	 * catch. An empty array returns true with the fields unchanged.
	 */
	private boolean getServerVerCode()
	{
		try
		{
			String verjson = getjson();
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0)
			{
				JSONObject obj = array.getJSONObject(0);
				try
				{
					// verCode arrives as a string, so a non-numeric value or any missing key drops
					// into the inner catch.
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					verIntroduction = obj.getString("verIntroduction");
					updateexplain = obj.getString("updateexplain");
				} catch (Exception e)
				{
					newVerCode = -1;
					newVerName = "";
					return false;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void doNewVersionUpdate()
	{
		int verCode = Config.getVerCode(MainActivity.instance);
		String verName = Config.getVerName(MainActivity.instance);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(", \n发现新版本:");
		sb.append(newVerName);
		sb.append(" Code:");
		sb.append(newVerCode);
		sb.append(", \n版本说明:");
		sb.append(verIntroduction);
		sb.append(", \n安装问题:");
		sb.append(updateexplain);
		sb.append(", \n是否更新?");
		// This runs on the UpdateThread rather than the UI thread, so it needs its own message
		// loop for the dialog. Looper.loop at the end blocks this thread until the loop is quit.
		Looper.prepare();
		Dialog dialog = new AlertDialog.Builder(Pedometer.instance).setTitle("软件更新").setCancelable(false).setMessage(sb.toString())
				.setPositiveButton("更新", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int i)
					{
						// pBar is static and replaced on every confirmation; downFile shows it,
						// and the worker cancels it on each failure path.
						pBar = new ProgressDialog(Pedometer.instance);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						downFile();
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Quitting lets the Looper.loop call in doNewVersionUpdate return, so run
						// can finish.
						Looper.myLooper().quitSafely();
					}
				}).create();// 创建
		// 显示对话框
		dialog.show();
		Looper.loop();
	}

	private String getjson()
	{
		String rs = null;
		try
		{
			Map<String, String> parames = new HashMap<String, String>();
			String schoolno = MainActivity.db.serachschoolno();
			// The body is a bracketed list of the action name, the school number and the APK file
			// name. It is URL-encoded as UTF-8 and sent as the "name" form field.
			parames.put("name", URLEncoder.encode("['getjson'" + "," + "'" + schoolno + "'," + "'HongQingTing.apk']", "UTF-8"));
			String url = "http://update-server.example:8012/cloud/DflyServer";
			// Any exception leaves rs null.
			rs = HttpUtils.HttpPostPlain(url, "name=" + parames.get("name"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return rs;
	}

	void downFile()
	{
		pBar.show();
		// The network request and download run off the thread that handled the click.
		new Thread()
		{
			public void run()
			{
				try
				{
					String verName = Config.getVerName(MainActivity.instance);
					String imei = getIMEI();
					String studentNo = MainActivity.db.serachstudentno();
					String url = "http://update-server.example:8012/cloud/DflyServer";
					Map<String, String> parames = new HashMap<String, String>();
					String schoolno = MainActivity.db.serachschoolno();
					parames.put("name", URLEncoder.encode("['update'" + "," + "'" + schoolno + "'," + "'" + studentNo + "'," + "'"
							+ imei + "'," + "'" + verName + "'," + "'HongQingTing.apk']", "UTF-8"));
					String httpjson = HttpUtils.HttpPostPlain(url, "name=" + parames.get("name"));
					if (!StringUtils.isBlank(httpjson))
					{
						// The literal reply "failed" is treated as rejected binding info. Any
						// other non-blank reply goes as the first argument to downloadAPK,
						// together with the file name.
						if (httpjson.equals("failed"))
						{
							pBar.cancel();
							// The worker prepares its own Looper before calling Tools.showInfo,
							// and Looper.loop then keeps this thread alive.
							Looper.prepare();
							Tools.showInfo(Pedometer.instance, "绑定信息有误,无法更新");
							Looper.loop();
						} else
						{
							DownloadUtils du = new DownloadUtils(Pedometer.instance);
							String saveFileName = "HongQingTing.apk";
							du.downloadAPK(httpjson, saveFileName);
						}
					} else
					{
						pBar.cancel();
						Looper.prepare();
						Tools.showInfo(Pedometer.instance, "链接失败...请检查是否可以访问外部网络");
						Looper.loop();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					pBar.cancel();
					Looper.prepare();
					Tools.showInfo(Pedometer.instance, "链接失败...请检查是否可以访问外部网络");
					Looper.loop();
				}
			}
		}.start();
	}

	/**
	 * Returns null if the SecurityException is thrown. String concatenation then puts "null" in
	 * the imei slot of the update request.
	 */
	private String getIMEI()
	{
		TelephonyManager tm = (TelephonyManager) Pedometer.instance.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try
		{
			imei = tm.getDeviceId();
		} catch (SecurityException e)
		{
			e.printStackTrace();
		}
		return imei;
	}

	static void update()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// setFlags replaces all flags, so it must come before the addFlags calls or the URI grant
		// flags would be cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(Environment.getExternalStorageDirectory() + "/HongQingTing/data/" + "HongQingTing.apk");
		Uri uri = FileProvider.getUriForFile(Pedometer.instance, "com.example.hongqingting.file", file);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		MainActivity.instance.startActivity(intent);
	}
}
