/*
 * Reports device memory and storage as JSON text and stops other packages' processes to free
 * memory. Each public method fills the one ResponData created in the constructor and returns its
 * string form, so fields set by one call stay on that object for the next; cleanMem never sets
 * data, so it returns whatever data an earlier call stored. currentMem combines ActivityManager's
 * available memory with the total parsed from /proc/meminfo and the running process count. memInfo
 * builds a JSON array of storage entries. cleanMem walks the running processes and stops every
 * listed package except the one matching this app's package name.
 */
package com.evledex.model.memmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.evledex.common.DebugLog;
import com.evledex.common.StorageUtil;
import com.evledex.constants.Constants;
import com.evledex.model.ModelBase;
import com.evledex.model.ResponData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MemManager
 * @Description: 内存管理,主要包含内存与存储信息的查询及内存清理逻辑
 * 
 */
public class MemManager extends ModelBase {

	private Context context;
	
	// 设置返回数据结构体
	private ResponData responData = null;

	/**
	 * 
	 * @Title: MemManager
	 * @Description: 构造方法
	 * @param context
	 *            上下文
	 */
	public MemManager(Context context) {
		super(context);
		this.context = context;
		
		// All public methods write into this one object, so concurrent calls on one instance would
		// overwrite each other's status, message and data.
		responData = new ResponData();
	}

	/**
	 * Same as the other constructor, but dataSvrUrl is also passed to the base class.
	 */
	public MemManager(Context context, String dataSvrUrl) {
		super(context, dataSvrUrl);
		this.context = context;
		
		responData = new ResponData();
	}

	/**
	 * 
	 * @Title: currentMem
	 * @Description: 当前运行时内存
	 * @return
	 * @return String
	 * @throws
	 */
	public String currentMem() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		long availMem = mi.availMem;
		// Both figures are in bytes: availMem comes from MemoryInfo, and getTotalMem converts the
		// kilobyte value it reads.
		long totalRam = getTotalMem();
		int runingCount = getRunningProcessCount();
		Map<String, Object> dataObj = new HashMap<String, Object>();
		try {
			dataObj.put("total_memory", totalRam);
			dataObj.put("availaber_memory", availMem);
			dataObj.put("running_app_number", runingCount);
			// Map.toString yields text such as {total_memory=2097152000, ...}, which the org.json
			// parser accepts because it takes = as a key separator; a parse failure returns
			// getModelError with code 109 instead.
			responData.setData(new JSONObject(dataObj.toString()).toString());
			responData.setMsg("查询手机运行时内存成功");
			responData.setStatus(200);
			return responData.toString();
		} catch (JSONException e) {
			return this.getModelError(109, e.getMessage());
		}
	}

	/**
	 * 
	 * @Title: memInfo
	 * @Description: 内存信息
	 * @return
	 * @return String
	 * @throws
	 */
	public String memInfo() {
		JSONArray list = new JSONArray();

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long romBlockCount = stat.getBlockCount();
		long romBlockSize = stat.getBlockSize();
		long romAvailableBlocks = stat.getAvailableBlocks();
		// Sizes are block count times block size in long arithmetic, e.g. 1,000,000 blocks of 4096
		// bytes give 4,096,000,000 bytes, which is beyond int range but fits in a long.
		long romTotalSize = romBlockCount * romBlockSize;
		long romAvailableSize = romAvailableBlocks * romBlockSize;
		Map<String, Object> romObj = new HashMap<String, Object>();
		romObj.put("availablesize", romAvailableSize);
		romObj.put("totalsize", romTotalSize);
		romObj.put("desc", "Rom内存大小");
		// Type codes used in the array: 0 for the data partition, 2 for the primary external
		// storage, 1 for each further volume.
		romObj.put("type", 0);
		list.put(new JSONObject(romObj));

		// An entry with type 2 is always added, with zero sizes when the storage is not mounted,
		// so the array always holds at least two entries.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(sdcardDir.getPath());
			long blockSize = statFs.getBlockSize();
			long totalBlocks = statFs.getBlockCount();
			long availableSize = statFs.getAvailableBlocks() * blockSize;
			long totalSize = totalBlocks * blockSize;
			Map<String, Object> SDObj = new HashMap<String, Object>();
			SDObj.put("availablesize", availableSize);
			SDObj.put("totalsize", totalSize);
			SDObj.put("desc", "内置SD卡内存大小");
			SDObj.put("type", 2);
			list.put(new JSONObject(SDObj));
		} else {// 没有内置sd卡
			Map<String, Object> SDObj = new HashMap<String, Object>();
			SDObj.put("availablesize", 0);
			SDObj.put("totalsize", 0);
			SDObj.put("desc", "SD卡没有装载");
			SDObj.put("type", 2);
			list.put(new JSONObject(SDObj));
		}

		// 判断是否有外置的sd卡，有就需要显示出来
		String[] paths = StorageUtil.getVolumePaths(context);
		// A null result adds no type 1 entries; the comparison is an exact string match, so a path
		// written differently from Constants.SDCARD_PATH is listed as a separate volume.
		if (paths != null) { // 非空才去操作
			for (int i = 0; i < paths.length; i++) {
				// Every volume except Constants.SDCARD_PATH is reported as type 1.
				if (!Constants.SDCARD_PATH.equals(paths[i])) {
					StatFs volumeStat = new StatFs(paths[i]);
					long blockSize = volumeStat.getBlockSize();
					Map<String, Object> SDObj = new HashMap<String, Object>();
					// 获取全部内存空间
					long totalBlocks = volumeStat.getBlockCount();
					SDObj.put("availablesize", volumeStat.getAvailableBlocks() * blockSize);
					SDObj.put("totalsize", totalBlocks * blockSize);
					SDObj.put("desc", "外置SD卡内存大小");
					SDObj.put("type", 1);
					list.put(new JSONObject(SDObj));
				}
			}
		}

		// 封装返回数据
		responData.setData(list.toString());
		// The data field is replaced with the whole array on every call.
		responData.setMsg("获取存储卡信息成功");
		responData.setStatus(200);
		return responData.toString();
	}

	/**
	 * 
	 * @Title: getTotalMem
	 * @Description: 获取总内存大小
	 * @return
	 * @return long
	 * @throws
	 */
	private long getTotalMem() {
		String meminfoPath = "/proc/meminfo";
		long ram = 0;
		FileReader fileReader;
		try {
			fileReader = new FileReader(meminfoPath);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			// Only the first line is read; its second whitespace-separated token is taken as
			// kilobytes, e.g. "MemTotal:  2048000 kB" gives 2048000 × 1024 = 2,097,152,000 bytes,
			// with 1024L keeping the product in long range. On IOException the method returns 0.
			ram = Integer.valueOf(reader.readLine().split("\\s+")[1]) * 1024L;
			reader.close();
		} catch (IOException e) {
			DebugLog.e(TAG, e.toString(), true);
		}
		return ram;
	}

	/**
	 * 
	 * @Title: getRunningProcessCount
	 * @Description: 获取运行中的进程数
	 * @return description
	 * @return int
	 */
	private int getRunningProcessCount() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		int count = 0;
		if (run != null) {
			// A null process list counts as zero running processes.
			count = run.size();
		}
		return count;
	}

	/**
	 * 
	 * @Title: cleanMem
	 * @Description: 清理内存
	 * @return description
	 * @return String
	 */
	public String cleanMem() {
		PackageManager pm = context.getPackageManager();
		String packageName = null;
		try {
			// This name is excluded from the stop calls; if the lookup throws, packageName stays
			// null and no package is excluded.
			packageName = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> raps = am.getRunningAppProcesses();
		// A null or empty process list sets status 109 and nothing is stopped.
		if (raps != null && raps.size() > 0) {
			Iterator<ActivityManager.RunningAppProcessInfo> rapIter = raps.iterator();
			ActivityManager.RunningAppProcessInfo appProcess;
			while (rapIter.hasNext()) {
				appProcess = rapIter.next();
				String[] pkgNameList = appProcess.pkgList;
				// From API level 8 (FROYO), each package gets killBackgroundProcesses followed by
				// restartPackage; on earlier levels only restartPackage is called.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					releaseAppMem(am, pkgNameList, packageName);
				} else {
					releaseAppMemFor8(am, pkgNameList, packageName);
				}
			}
			// Success is reported once the loop finishes, whatever the individual stop calls did.
			responData.setMsg("清理内存成功");
			responData.setStatus(200);
		} else {
			responData.setMsg("清理内存失败");
			responData.setStatus(109);
		}
		return responData.toString();
	}

	/**
	 * 
	 * @Title: releaseAppMem
	 * @Description: 释放内存
	 * @param pkgNameList
	 * @param am
	 * @param cleanPkgName
	 *            不需要终止的包名(当前应用)
	 * @return void
	 * @throws
	 */
	private void releaseAppMem(ActivityManager am, String[] pkgNameList, String cleanPkgName) {
		// Every package in a process's pkgList is handled, so a package listed by several
		// processes is stopped once per process; empty names are skipped.
		for (int i = 0; i < pkgNameList.length; i++) {
			String packageName = pkgNameList[i];
			if (!TextUtils.isEmpty(packageName) && !packageName.equals(cleanPkgName)) {
				am.killBackgroundProcesses(packageName);
				am.restartPackage(packageName);
			}
		}
	}

	/**
	 * 
	 * @Title: releaseAppMemFor8
	 * @Description: 用于针对Android2.2以下系统终止当前应用以外的后台进程
	 * @param pkgNameList
	 * @param am
	 * @param cleanPkgName
	 *            不需要终止的包名(当前应用)
	 *            void
	 * @throws
	 */
	private void releaseAppMemFor8(ActivityManager am, String[] pkgNameList, String cleanPkgName) {
		for (int i = 0; i < pkgNameList.length; i++) {
			String packageName = pkgNameList[i];
			if (!TextUtils.isEmpty(packageName) && !packageName.equals(cleanPkgName)) {
				// Only restartPackage is used here, for API levels below 8.
				am.restartPackage(packageName);
			}
		}
	}
	
}
