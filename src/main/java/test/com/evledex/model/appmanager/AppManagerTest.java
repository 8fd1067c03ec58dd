/*
 * Drives AppManager's listing, lookup, install, uninstall, file hashing and icon fetch, and logs
 * each string result; only the list test asserts anything. setUp must run first because every test
 * builds its manager from the context it stores.
 */
package test.com.evledex.model.appmanager;

import android.content.Context;
import android.os.Environment;
import android.test.AndroidTestCase;
import android.util.Log;

import com.evledex.model.appmanager.AppManager;

import junit.framework.Assert;

public class AppManagerTest extends AndroidTestCase {
	private String TAG = AppManagerTest.class.getSimpleName();
	private Context context;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		context = getContext().getApplicationContext();

	}

	public void testAPPList() throws Throwable {

		AppManager appManager = new AppManager(context, "");
		String result = appManager.getAppList(3);
		Assert.assertNotNull(result);
		Log.d(TAG, appManager.getAppList(3));

	}

	public void testGetAppInfo() {
		AppManager appManager = new AppManager(context, "");
		Log.d(TAG, appManager.getAppInfo("cn.evledex.mmassistantphone"));
	}

	public void testInstallApp() {
		// Install runs on a separate thread and the test returns right after start. The result may
		// therefore be logged after the test has ended, and an exception thrown there does not
		// fail it.
		Thread r = new Thread(new Runnable() {

			@Override
			public void run() {
				AppManager appManager = new AppManager(context, "");
				Log.d(TAG, appManager.installApp(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidTest.apk"));
			}
		});
		r.start();
	}

	public void testUnInstallApp() {
		AppManager appManager = new AppManager(context, "");
		String result = appManager.unInstallApp("com.colorinfo");
		Log.d(TAG, result);
	}

	public void testMd5EncodeFile() {
		AppManager appManager = new AppManager(context, "");
		// The argument is one comma-separated string of four entries: a file, a directory, another
		// file and a bare name. This gives the method mixed input in a single call.
		String result = appManager.Md5EncodeFile("/data/data/com.evledex/Plugins/com.jar," + "/sdcard/," + "/sdcard/tmp/abb.apk," + "fdj");
		Log.d(TAG, result);
	}

	public void testGetAppIcon() {
		AppManager appManager = new AppManager(context, "");
		Log.d(TAG, appManager.getAppIcon("cn.evledex.mmassistantphone"));
	}
}
