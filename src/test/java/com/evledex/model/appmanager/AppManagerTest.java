/*
 * Runs AppManager methods through Host.sync against Robolectric's package manager and application.
 * The tests check list filters and app info, the install and uninstall intents, the per-file MD5
 * list and the icon export.
 */
package com.evledex.model.appmanager;

import static com.evledex.model.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private static final String AM = "appmanager.AppManager";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a stub package with version name 2.1; the flags decide whether it counts as a
     * system app.
     */
    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsUserSystemOrAllApps() throws Exception {
        install("com.user.app", 0);
        install("com.sys.app", ApplicationInfo.FLAG_SYSTEM);
        // As the asserts show, filter 1 lists user apps, 2 lists system apps and 3 lists both,
        // judged by FLAG_SYSTEM.
        String user = sync(AM, "getAppList", 1).getJSONArray("data").toString();
        assertTrue(user.contains("com.user.app") && !user.contains("com.sys.app"));
        String system = sync(AM, "getAppList", 2).getJSONArray("data").toString();
        assertTrue(system.contains("com.sys.app") && !system.contains("com.user.app"));
        String all = sync(AM, "getAppList", 3).getJSONArray("data").toString();
        assertTrue(all.contains("com.sys.app") && all.contains("com.user.app"));
        assertEquals("2.1", sync(AM, "getAppInfo", "com.user.app").getJSONObject("data").getString("versionName"));
        // An unknown package is answered with status 101 in the body.
        assertEquals(101, sync(AM, "getAppInfo", "com.none").getInt("status"));
    }

    @Test
    public void installAndUninstallStartTheSystemScreens() throws Exception {
        File apk = file(app.getFilesDir(), "a.apk", "apk");
        // Installing only starts the system installer: ACTION_VIEW on the file's uri with the
        // package-archive MIME type.
        assertEquals(200, sync(AM, "installApp", apk.getPath()).getInt("status"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is not installed in this test, yet an ACTION_DELETE with a package: uri is
        // still started.
        assertEquals(200, sync(AM, "unInstallApp", "com.user.app").getInt("status"));
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.user.app", uninstall.getDataString());
    }

    @Test
    public void md5OfEachFileOthersMarked() throws Exception {
        File dir = app.getFilesDir();
        // Takes one comma-separated string of paths: a file, a directory and a missing path.
        // Results come back in that order, and only the file gets an md5.
        JSONArray list = sync(AM, "Md5EncodeFile", file(dir, "f1", "abc") + "," + dir + ",/missing").getJSONArray("data");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", list.getJSONObject(0).getString("md5"));
        assertFalse(list.getJSONObject(1).getBoolean("isfile"));
        assertFalse(list.getJSONObject(2).getBoolean("isfile"));
    }

    @Test
    public void iconIsABase64Png() throws Exception {
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.RED));
        JSONObject data = sync(AM, "getAppIcon", app.getPackageName()).getJSONObject("data");
        byte[] png = Base64.decode(data.getString("icon"), Base64.DEFAULT);
        // Bytes 1 to 3 of every PNG signature spell PNG, so this shows the base64 decodes to a
        // PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }
}
