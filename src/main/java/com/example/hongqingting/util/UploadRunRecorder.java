/*
 * Uploads one stored run record to the school server and then grades it locally. run reads the
 * planned distance and speed range chosen by sex, the student number and uid, and the record for
 * uploadid. It builds a single-quoted JSON-like string that includes runpointseq, encrypts it and
 * posts it. Only when the reply's "r" is "1" is the record's status set to a code from 1 to 4.
 * Every failure is printed, and the method returns without retrying.
 */
package com.example.hongqingting.util;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.MainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UploadRunRecorder implements Runnable
{
	private long uploadid;
	private String runpointseq;

	public UploadRunRecorder(long uploadid, String runpointseq)
	{
		this.uploadid = uploadid;
		this.runpointseq = runpointseq;
	}

	@Override
	public void run()
	{
		HashMap<String, String> recorddata = null;
		String sex = MainActivity.db.serachsex();
		String plandistance = null;
		String maxspeed = null;
		String minspeed = null;
		try
		{
			// A sex of "男" selects the first plan set and anything else the second. The speed is
			// stored as "min-max", so "2-5" gives a minspeed of "2" and a maxspeed of "5". A value
			// without a hyphen throws into the outer catch.
			if (sex.equals("男"))
			{
				plandistance = MainActivity.db.serachrunplan();
				String speed = MainActivity.db.serachrunspeed();
				minspeed = speed.split("-")[0];
				maxspeed = speed.split("-")[1];
			} else
			{
				plandistance = MainActivity.db.serachrunplan2();
				String speed = MainActivity.db.serachrunspeed2();
				minspeed = speed.split("-")[0];
				maxspeed = speed.split("-")[1];
			}
			String runtimes = MainActivity.db.serachruntimes();
			// The runtimes value holds "studentno,uid".
			String studentno = runtimes.split(",")[0];
			String uid = runtimes.split(",")[1];
			recorddata = MainActivity.db.getRunData(uploadid);
			// A record with fewer than 8 entries is returned from without uploading.
			if (recorddata.size() < 8)
			{
				return;
			}
			String schoolno = MainActivity.db.serachschoolno();
			String begintime = recorddata.get("begintime");
			String endtime = recorddata.get("endtime");
			String distance = recorddata.get("distance");
			// The stored distance is scaled by 1000, so "1.2" becomes 1200.0. Both the upload and
			// the grading use this scaled value.
			Double mi = Double.parseDouble(distance) * 1000;
			String usetime = recorddata.get("time");
			String eventno = recorddata.get("eventno");
			String pointstatus = recorddata.get("pointstatus");
			String path = recorddata.get("pathseq");
			String ruleid = recorddata.get("ruleid");

			// Example: 1200.0 / 400 gives a speed of 3.0.
			Double speed = mi / Double.parseDouble(usetime);
			distance = String.valueOf(mi);

			String atttype = MainActivity.db.serachatttype(eventno);
			// Values are concatenated unescaped inside single quotes.
			String jsonString = "{'begintime':'" + begintime + "','endtime':'" + endtime + "','uid':'" + uid + "','schoolno':'"
					+ schoolno + "','distance':'" + distance + "','speed':'" + speed + "','studentno':'" + studentno + "','atttype':'"
					+ atttype + "','eventno':'" + eventno + "','location':'" + runpointseq + "','pointstatus':'" + pointstatus
					+ "','usetime':'" + usetime + "','path':'" + path + "','ruleid':'" + ruleid + "'}";
			String postjsonString;
			try
			{
				postjsonString = EncryptUtil.encrypt(jsonString);
				String got = OkHttpUtil.HttpPostGzip(MainActivity.db.serachschooladdress()+"Api/webserver/uploadRunData",postjsonString);
				if (!StringUtils.isBlank(got))
				{
					Map<String, Object> map = (Map<String, Object>) JSON.parse(got);
					// A reply with no "r" key makes the equals call throw, which the outer catch
					// handles.
					String retcode = (String) map.get("r");
					if (retcode.equals("1"))
					{
						String retmessage = (String) map.get("m");
						// The checks run in order: 2 if the run is shorter than planned, 3 if
						// faster than the maximum, 4 if slower than the minimum, otherwise 1. A
						// run of 1200 against a plan of 2000 gets 2 even if its speed is also out
						// of range.
						if (mi < Double.parseDouble(plandistance))
						{
							MainActivity.db.updateRundataStatus(begintime, endtime, 2);
						} else if (speed > Double.parseDouble(maxspeed))
						{
							MainActivity.db.updateRundataStatus(begintime, endtime, 3);
						} else if (speed < Double.parseDouble(minspeed))
						{
							MainActivity.db.updateRundataStatus(begintime, endtime, 4);
						} else
						{
							MainActivity.db.updateRundataStatus(begintime, endtime, 1);
						}
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
