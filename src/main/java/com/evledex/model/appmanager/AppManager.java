/*
 * A model that requests can call to list installed packages, open the system install and uninstall
 * screens, hash files and render app icons. Each public method returns ResponData JSON text.
 * Success gives status 200 with data; getModelError gives status 101 for an unknown package and
 * 109 for a bad path or a JSON failure. All calls on one instance reuse the same ResponData
 * object.
 */
package com.evledex.model.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import com.evledex.common.DataFormat;
import com.evledex.common.FileUtil;
import com.evledex.common.encrypt.MD5Coder;
import com.evledex.model.ModelBase;
import com.evledex.model.ResponData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * zebra client 应用管理模块
 */
public class AppManager extends ModelBase {

	private ResponData responData = null;

	public AppManager(Context context, String dataSvrUrl) {
		super(context, dataSvrUrl);
		responData = new ResponData();
	}

	/**
	 * 已安装应用列表
	 *
	 * @param type 1：用户应用 2：系统应用 3：全部
	 */
	public String getAppList(int type) {
		PackageManager pm = context.getPackageManager();
		JSONArray list = new JSONArray();
		try {
			// Flag 0 requests no extra package details, which toJson does not need.
			for (PackageInfo pi : pm.getInstalledPackages(0)) {
				boolean system = isSystem(pi);
				// Example: type 1 keeps packages without FLAG_SYSTEM, type 2 keeps those with it,
				// and type 3 keeps all; any other type gives an empty list with status 200.
				if (type == 3 || (type == 1 && !system) || (type == 2 && system)) {
					list.put(toJson(pm, pi));
				}
			}
		} catch (JSONException e) {
			// A JSONException from toJson becomes status 109 carrying the exception text.
			return getModelError(109, e.toString());
		}
		responData.setData(list.toString());
		responData.setMsg("获取应用列表成功");
		responData.setStatus(200);
		return responData.toString();
	}

	public String getAppInfo(String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			JSONObject info = toJson(pm, pi);
			// applicationInfo may be null, so the path then falls back to an empty string; both
			// times are milliseconds since the epoch.
			info.put("path", pi.applicationInfo == null ? "" : pi.applicationInfo.sourceDir);
			info.put("firstInstallTime", pi.firstInstallTime);
			info.put("lastUpdateTime", pi.lastUpdateTime);
			responData.setData(info.toString());
			responData.setMsg("获取应用信息成功");
			responData.setStatus(200);
			return responData.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return getModelError(101, "应用不存在");
		} catch (JSONException e) {
			return getModelError(109, e.toString());
		}
	}

	private JSONObject toJson(PackageManager pm, PackageInfo pi) throws JSONException {
		JSONObject app = new JSONObject();
		app.put("packageName", pi.packageName);
		// Without applicationInfo there is no label to read, so the package name is used as the
		// name.
		app.put("appName", pi.applicationInfo == null ? pi.packageName : pm.getApplicationLabel(pi.applicationInfo));
		app.put("versionName", pi.versionName);
		// getLongVersionCode exists from API level 28 and combines the major and minor version
		// codes.
		app.put("versionCode", pi.getLongVersionCode());
		app.put("system", isSystem(pi));
		return app;
	}

	private static boolean isSystem(PackageInfo pi) {
		// A missing applicationInfo counts as a user app.
		return pi.applicationInfo != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * 安装应用：启动系统安装界面
	 */
	public String installApp(String apkPath) {
		// The path is checked before any intent is built; a missing file gives status 109.
		if (!FileUtil.isFileExist(apkPath)) {
			return getModelError(109, "文件路径错误");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type is what routes this intent to the system installer.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		return startActivity(intent, "启动安装成功");
	}

	/**
	 * 卸载应用：启动系统卸载界面
	 */
	public String unInstallApp(String packageName) {
		// The "package:" URI names the package to remove; this method does not check that the
		// package exists.
		return startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)), "启动卸载成功");
	}

	private String startActivity(Intent intent, String msg) {
		// The context may not be an activity, so NEW_TASK is required to start an activity from
		// it. Status 200 only means the screen was launched, not that the install or removal
		// finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		responData.setMsg(msg);
		responData.setStatus(200);
		return responData.toString();
	}

	/**
	 * 文件MD5
	 *
	 * @param filePaths 以逗号分隔的文件路径；不是文件的路径 md5 为空
	 */
	public String Md5EncodeFile(String filePaths) {
		JSONArray list = new JSONArray();
		try {
			// Example: "a.apk,b.txt" gives two entries. Paths are not trimmed, so a space after a
			// comma becomes part of the next path.
			for (String path : filePaths.split(",")) {
				JSONObject item = new JSONObject();
				item.put("filename", path);
				File file = new File(path);
				String md5 = "";
				if (file.isFile()) {
					try {
						// MD5Coder closes the FileInputStream itself.
						md5 = DataFormat.bytesToHexString(MD5Coder.encodeMD5(new FileInputStream(file)));
					} catch (IOException e) {
						// A file that cannot be read is reported like a non-file, with an empty
						// md5.
						md5 = "";
					}
				}
				// isfile comes from the hash, so it is false for directories and missing paths,
				// and also for files that could not be read.
				item.put("isfile", md5.length() > 0);
				item.put("md5", md5);
				list.put(item);
			}
		} catch (JSONException e) {
			return getModelError(109, e.toString());
		}
		responData.setData(list.toString());
		responData.setMsg("计算MD5成功");
		responData.setStatus(200);
		return responData.toString();
	}

	/**
	 * 应用图标，Base64 编码的 PNG
	 */
	public String getAppIcon(String packageName) {
		try {
			Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
			// A drawable can report -1 for its intrinsic size; 48 pixels is used then so that
			// createBitmap gets a positive size.
			int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
			int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, width, height);
			icon.draw(canvas);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless and ignores the quality argument.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			JSONObject data = new JSONObject();
			data.put("packageName", packageName);
			// NO_WRAP keeps the Base64 on one line, so the JSON string has no line breaks.
			data.put("icon", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
			responData.setData(data.toString());
			responData.setMsg("获取应用图标成功");
			responData.setStatus(200);
			return responData.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return getModelError(101, "应用不存在");
		} catch (JSONException e) {
			return getModelError(109, e.toString());
		}
	}
}
