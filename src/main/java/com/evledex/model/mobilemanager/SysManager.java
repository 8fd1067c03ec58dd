/*
 * Answers device queries and stops a package's processes, each method returning the string form of
 * one ResponData created in the constructor. killAppProcess and getAppProcess go through
 * ActivityManager, and getAllMemory reports available RAM and storage as formatted strings.
 * getBatteryLevel registers BatteryReceiver for the battery-changed broadcast, sleeps one second
 * on the calling thread, reads the percentage the receiver stored in batteryLevel, then
 * unregisters. getMobileInfo gathers telephony identifiers, build fields and the Wi-Fi MAC
 * address.
 */
package com.evledex.model.mobilemanager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.evledex.common.DataFormat;
import com.evledex.model.ModelBase;
import com.evledex.model.ResponData;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SysManager extends ModelBase {

	/**
	 * Written by BatteryReceiver and read by getBatteryLevel; it holds 0 or the previous reading
	 * until a broadcast is delivered.
	 */
	private int batteryLevel = 0;
	private ResponData responData = null;

	/**
	 * 
	 * @Title: SysManager
	 * @Description: 构造方法
	 * @param context
	 *            上下文
	 * @param dataSvrUrl
	 *            数据处理地址
	 */
	public SysManager(Context context, String dataSvrUrl) {
		super(context, dataSvrUrl);
		this.context = context;

		// 设置返回数据结构体
		responData = new ResponData();
	}

	/**
	 * 
	 * @Title: killAppProcess
	 * @Description: 根据包名杀死进程
	 * @param packageName
	 * @return description
	 * @return String
	 */
	public String killAppProcess(String packageName) {
		// A null name sets status 101; otherwise status 200 is set after restartPackage, with no
		// check of its outcome.
		if (packageName != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(packageName);
			responData.setMsg("kill成功");
			responData.setStatus(200);
		} else {
			responData.setMsg("kill失败");
			responData.setStatus(101);
		}
		return responData.toString();
	}

	/**
	 * 
	 * @Title: getAppProcess
	 * @Description: 获取后台运行应用的进程名称
	 * @return String
	 * @throws
	 */
	public String getAppProcess() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> raps = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> rapIter = raps.iterator();
		ActivityManager.RunningAppProcessInfo rap;
		JSONObject json = new JSONObject();
		
		while (rapIter.hasNext()) {
			rap = rapIter.next();
			Map<String, Object> info = new HashMap<String, Object>();
			
			try {
				info.put("processName", rap.processName);
				info.put("uid", rap.uid);
				info.put("pid", rap.pid);
				
				// Entries are keyed by process name, so a later process with the same name
				// replaces the earlier one.
				json.put(rap.processName, new JSONObject(info));
			} catch (JSONException e) {
				// The error string is not returned, so a failed entry is left out and the loop
				// continues.
				this.getModelError(109, e.getMessage());
			}
		}
		
		responData.setData(json.toString());
		responData.setMsg("查询成功");
		responData.setStatus(200);

		return responData.toString();
	}

	/**
	 * 
	 * @Title: getAllMemory
	 * @Description: 获取可用运行内存及Rom、SD卡存储空间
	 * @return String
	 */
	public String getAllMemory() {
		Map<String, String> data = new HashMap<String, String>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Every value in this map is a string produced by DataFormat.formatSize.
		data.put("availram", DataFormat.formatSize(mi.availMem));

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		data.put("totalrom", DataFormat.formatSize(totalBlocks * blockSize));
		data.put("availablerom", DataFormat.formatSize(availableBlocks * blockSize));

		// When external storage is not mounted, the sdcard keys are left out of the result instead
		// of being set to zero.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory();
			StatFs sdStat = new StatFs(path.getPath());
			blockSize = sdStat.getBlockSize();
			totalBlocks = sdStat.getBlockCount();
			availableBlocks = sdStat.getAvailableBlocks();
			data.put("totalsdcard", DataFormat.formatSize(totalBlocks * blockSize));
			data.put("availablesdcard", DataFormat.formatSize(availableBlocks * blockSize));
		}
		responData.setData(new JSONObject(data).toString());
		responData.setMsg("查询成功");
		responData.setStatus(200);
		return responData.toString();
	}

	/**
	 * 
	 * @Title: getBatteryLevel
	 * @Description: 获取电量信息
	 * @return description
	 * @return String
	 */
	public String getBatteryLevel() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		BatteryReceiver batteryReceiver = new BatteryReceiver();
		context.registerReceiver(batteryReceiver, filter);
		try {
			// The wait gives the sticky broadcast time to reach onReceive; by default onReceive
			// runs on the main thread's looper, so the value is updated during the wait only when
			// this method runs on another thread.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Map<String, Integer> dataObj = new HashMap<String, Integer>();
		dataObj.put("battery", batteryLevel);
		// 封装返回数据
		this.responData.setStatus(200);
		this.responData.setMsg("获取电量信息成功");
		this.responData.setData(new JSONObject(dataObj).toString());
		// Unregistering after the read means every call registers and releases its own receiver.
		context.unregisterReceiver(batteryReceiver);
		return this.responData.toString();
	}

	/**
	 * 
	 * @ClassName: BatteryReceiver
	 * @Description: 监听电池信息广播
	 * 
	 */
	public class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Integer percentage from level and scale, e.g. level 45 of scale 50 gives 4500 / 50 =
			// 90; with neither extra present the defaults give 0 × 100 / 100 = 0.
			batteryLevel = level * 100 / scale;
		}
	}

	/**
	 * 
	 * @Title: getMobileInfo
	 * @Description: 获取手机基本信息
	 * @return description
	 * @return String
	 */
	public String getMobileInfo() {
		Map<String, Object> dataObj = new HashMap<String, Object>();
		TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();
		String imsi = mTm.getSubscriberId();
		String model = Build.MODEL;
		String brand = Build.BRAND;
		String phoneNumber = mTm.getLine1Number();
		String mac = getMacAddress();

		dataObj.put("brand", brand);
		dataObj.put("imei", imei);
		dataObj.put("imsi", imsi);
		dataObj.put("mac", mac);
		dataObj.put("model", model);
		dataObj.put("tel", phoneNumber);
		// Android相关
		dataObj.put("sdkversion", Build.VERSION.SDK);
		dataObj.put("sdklevel", Build.VERSION.SDK_INT);
		// The line number is stored under both tel and phone.
		dataObj.put("phone", phoneNumber);

		// 封装返回数据
		this.responData.setData(new JSONObject(dataObj).toString());
		this.responData.setMsg("获取手机基本信息成功");
		this.responData.setStatus(200);
		return this.responData.toString();
	}

	/**
	 * 
	 * @Title: getMacAddress
	 * @Description: 得到Mac地址
	 * @return
	 * @return String
	 */
	private String getMacAddress() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The address comes from the current Wi-Fi connection info.
		return wifiInfo.getMacAddress();
	}

}
