/*
 * Checks a remote JSON endpoint for a newer app version, asks the user, downloads the APK to
 * external storage and hands it to the system installer. checkUpdate or showUpdateDialog fills the
 * shared fields mContext, mVersionName and mVersion. These must be set before doUpdate, getApkPath
 * or installApp run, because the file name is built from mVersion. Network work runs in
 * AsyncTasks, and dialogs and toasts appear from their main-thread callbacks. The cancel button
 * and the download loop share the flag mIsCancel.
 */
package com.evledex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.zebra.R;
import com.evledex.constants.GlobalCfg;
import com.evledex.model.VersionInfo;
import com.evledex.model.trafficstatsdk.util.network.HttpClient;
import com.evledex.model.trafficstatsdk.util.network.NetworkUtil;
import com.evledex.model.trafficstatsdk.util.network.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientUpdateHelper {
	
	/**
	 * Created lazily by getInstance. Each check overwrites the fields below, so later dialogs use
	 * the latest caller's context.
	 */
	private static ClientUpdateHelper instance;
	
	private static final String TAG = ClientUpdateHelper.class.getSimpleName();
	
	private static final int INSTALL_APP_REQUEST_CODE = 10;
	
	private Context mContext;
	/**
	 * Set from the server reply before any download; getApkPath reads its version to name the
	 * file.
	 */
	private VersionInfo mVersion;
	private String mVersionName;
	/**
	 * Set by the progress dialog's cancel button on the main thread and polled by the download
	 * loop after each chunk.
	 */
	private boolean mIsCancel = false;
	
	private ClientUpdateHelper() {
	}
	
	public static ClientUpdateHelper getInstance() {
		if(instance == null) {
			instance = new ClientUpdateHelper();
		}
		return instance;
	}
	
	/**
	 * Stores the context, reads the installed versionName for comparison, then starts the check.
	 * On NameNotFoundException, mVersionName keeps its earlier value.
	 */
	public void checkUpdate(Context context) {
		mContext = context;
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			mVersionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		new CheckUpdateTask().execute();
	}
	
	private class CheckUpdateTask extends AsyncTask<Void, Void, VersionInfo> {
		
		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = showInkLoading(mContext);
			if (mProgress != null) {
				mProgress.setCancelable(true);
			}
			mIsCancel = false;
			// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so no
			// result dialog appears when offline.
			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				cancel(true);
			}
			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络没打开，不能检查更新！", Toast.LENGTH_SHORT)
						.show();
				cancel(true);
			}
		}
		
		@Override
		protected void onCancelled() {
			if (mProgress != null) {
				mProgress.cancel();
			}
		}

		@Override
		protected VersionInfo doInBackground(Void... params) {
			VersionInfo version = null;
			try {
				// Any failure in the request or in parsing is caught and yields null, which
				// onPostExecute reports with an error toast.
				Response response = new HttpClient().get(GlobalCfg.updateUrl, null);
				version = parseVersion(response.asString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return version;
		}

		@Override
		protected void onPostExecute(final VersionInfo result) {
			if (mProgress != null) {
				mProgress.cancel();
			}
			if (result == null) {
				Toast.makeText(mContext.getApplicationContext(), "更新错误！请检查网络", Toast.LENGTH_LONG).show();
			} else {
				mVersion = result;
				// Offers an update only when the server version is strictly greater: server 1.10
				// against installed 1.9 gives a positive result. Equal or lower versions show the
				// already-latest dialog.
				if (compareVersion(result.getVersion(), mVersionName) > 0) {
					// A forced update skips the question and starts downloading at once. Otherwise
					// the user chooses now or later in a dialog that the back key cannot dismiss.
					if(!result.isForcedUpdates()) {
						Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("检查更新");
						builder.setMessage(String.format("检测到有最新的版本 %s 是否立即下载更新?", result.getVersion()));
						builder.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {
				
									public void onClick(DialogInterface dialog, int which) {
										doUpdate(result);
									}
								});
						builder.setNegativeButton("下次再说", null);
						builder.setView(createDialogView(result));
						AlertDialog dialog = builder.create();
						dialog.setCancelable(false);
						dialog.show();
					} else {
						doUpdate(result);
					}
				} else {
					Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("检查更新");
					builder.setMessage("已经是最新版本了");
					builder.setPositiveButton("确定", null);
					builder.create().show();
				}
			}
		}
	}

	/**
	 * Requires mContext to be an Activity because of the cast; the description is rendered as HTML
	 * into tv_content.
	 */
	private View createDialogView(VersionInfo result) {
		View content = ((Activity)mContext).getLayoutInflater().inflate(R.layout.update_dialog, null);
		TextView tvContent = content.findViewById(R.id.tv_content);
		System.out.println(result.getDescription());
		tvContent.setText(Html.fromHtml(result.getDescription()));
		return content;
	}

	/**
	 * Shows a non-cancelable progress dialog whose only way out is the cancel button, which sets
	 * mIsCancel. The background task streams the APK to getApkPath and, unless cancelled, goes on
	 * to the install-permission check.
	 */
	private void doUpdate(final VersionInfo version) {
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("更新");
		builder.setMessage(String.format("下载 %s", "0%"));
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				mIsCancel = true;
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		
		AsyncTask<Object, Object, Object> async = new AsyncTask<Object, Object, Object>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				String filePath = getApkPath();
				// Without mounted external storage there is no path, so the task returns null and
				// the error toast is shown.
				if(TextUtils.isEmpty(filePath)) {
					return null;
				}
				File file = new File(filePath);
				if(file.exists()) {
					file.delete();
				}
				FileOutputStream out = null;
				BufferedInputStream inputStream = null;
				byte[] buffer = new byte[1024];
				try {
					double all = 0;
					double count = 0;
					Response response = new HttpClient().get(version.getUrl(), null);
					// The content length is the progress denominator: after 512 of 2048 bytes the
					// message reads 25%, truncated by the int cast.
					all = response.getHttpResponse().getEntity().getContentLength();
					inputStream = new BufferedInputStream(response.asStream());
					out = new FileOutputStream(filePath);
					publishProgress("0%");
					Log.d(TAG, "0%");
					while (true) {
						int read = inputStream.read(buffer);
						// On cancel the loop stops and the partial path is still returned, but
						// onPostExecute checks mIsCancel and skips the install.
						if(read == -1 || mIsCancel) {
							break;
						}
						count += read;
						out.write(buffer, 0, read);
						publishProgress((int) (count / all * 100) + "%");
						Log.d(TAG, (int) (count / all * 100) + "%");
					}
					return filePath;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null)
							out.close();
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				dialog.setMessage(String.format("下载 %s", values[0]));
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A null result without a cancel means the download failed. A completed download
				// leads to the install step. The dialog is closed in every case.
				if(!mIsCancel && result == null) {
					Toast.makeText(mContext.getApplicationContext(), "更新错误！请检查网络", Toast.LENGTH_LONG).show();
				} else if(!mIsCancel) {
					dialog.setMessage("完成");
					checkInstallSetting();
				}
				dialog.cancel();
			}
		};
		async.execute();
	}
	
	private static final int DEFAULT_APP_SETTING = 0;

	/**
	 * Reads the secure setting that allows installs from outside the market, treating a missing
	 * value as 0 (off). When it is off, the user is sent to application settings with
	 * INSTALL_APP_REQUEST_CODE, which needs mContext to be an Activity.
	 */
	private void checkInstallSetting() {
		int isInstallSetting = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, DEFAULT_APP_SETTING);
		if(isInstallSetting != 0) {
			installApp();
		} else {
			Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("更新");
			builder.setMessage("更新");
			builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
					((Activity)mContext).startActivityForResult(intent, INSTALL_APP_REQUEST_CODE);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
	}
	
	private void installApp() {
		// Recomputes the path from mVersion, so mVersion must not change between download and
		// install.
		File file = new File(getApkPath());
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * Builds <external storage>/MMAssistant/download/MMAssistant<version>.apk and creates the
	 * folder if needed. Returns null when external storage is not mounted.
	 */
	private String getApkPath() {
		String jarPath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder sb = new StringBuilder();
			File saveFile = new File(Environment.getExternalStorageDirectory().getPath(), "MMAssistant/download");
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
			sb.append(saveFile.getPath()).append(File.separator)
					.append("MMAssistant").append(mVersion.getVersion())
					.append(".apk");
			jarPath = sb.toString();
			Log.d(TAG, jarPath);
		}
		return jarPath;

	}

	private ProgressDialog showInkLoading(Context context) {
		return null;
	}

	/**
	 * Null or empty text, or text that is not a JSON object, gives null. Missing keys fall back to
	 * an empty string and false.
	 */
	private VersionInfo parseVersion(String result) {
		DebugLog.d(TAG, "服务器更新信息: "+result);
		VersionInfo version = null;
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				version = new VersionInfo();
				version.setUrl(json.optString("Url"));
				version.setIsForcedUpdates(json.optBoolean("IsForcedUpdates"));
				version.setVersion(json.optString("Version"));
				version.setDescription(json.optString("Description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Runs the same check synchronously and returns null on any failure, so it must be called off
	 * the main thread.
	 */
	public VersionInfo getServerVersionInfo() {
		VersionInfo version = null;
		try {
			Response response = new HttpClient().get(GlobalCfg.updateUrl, null);
			version = parseVersion(response.asString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * True only for non-null info, a non-empty local version and a strictly newer server version.
	 */
	public boolean hasUpdateVersion(VersionInfo vi, String versionCode) {
		if(vi != null && !TextUtils.isEmpty(versionCode) 
				&& compareVersion(vi.getVersion(), versionCode) > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares dotted versions part by part; of two numbers the longer one is the larger.
	 */
	private static int compareVersion(String version, String other) {
		// Tracing 1.10.2 against 1.9: 10 is longer than 9, so the result is positive. For 1.2
		// against 1.2.0 the common parts match and the result is 2 - 3 = -1, so the shorter one
		// counts as older. Parts of equal length compare as strings.
		String[] a = version.split("\\."), b = other.split("\\.");
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			int c = a[i].length() != b[i].length() ? a[i].length() - b[i].length() : a[i].compareTo(b[i]);
			if (c != 0) {
				return c;
			}
		}
		return a.length - b.length;
	}
	
	/**
	 * Shows the same prompt as after a check, for a VersionInfo fetched elsewhere, such as by
	 * getServerVersionInfo. It sets the shared fields itself and resets mIsCancel before any
	 * download.
	 */
	public void showUpdateDialog(Context context, final VersionInfo result) {
		mContext = context;
		mVersion = result;
		mIsCancel = false;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			mVersionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(!result.isForcedUpdates()) {
			Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("检查更新");
			builder.setMessage(String.format("检测到有最新的版本 %s 是否立即下载更新?", result.getVersion()));
			builder.setPositiveButton("立即更新",
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {
							ClientUpdateHelper.this.doUpdate(result);
						}
					});
			builder.setNegativeButton("下次再说", null);
			builder.setView(createDialogView(result));
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		} else {
			doUpdate(result);
		}
	}

}
