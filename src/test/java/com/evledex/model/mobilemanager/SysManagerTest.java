/*
 * Tests the system model. It covers process listing and killing through a shadow ActivityManager,
 * and RAM and data-partition sizes formatted as text. It also checks the battery percentage from
 * the sticky battery broadcast and phone identity from a shadow TelephonyManager.
 */
package com.evledex.model.mobilemanager;

import static com.evledex.model.Host.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SysManagerTest {

    private static final String SM = "mobilemanager.SysManager";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));

    @Test
    public void processesAreListedAndKilled() throws Exception {
        am.setProcesses(Arrays.asList(process("com.a"), process("com.bb")));
        JSONObject data = sync(SM, "getAppProcess").getJSONObject("data");
        // The data is keyed by process name, one entry per process, and 10006 is the uid that
        // Host.process gives com.bb.
        assertEquals(2, data.length());
        assertEquals(10006, data.getJSONObject("com.bb").getInt("uid"));
        assertEquals(200, sync(SM, "killAppProcess", "com.a").getInt("status"));
        assertEquals("com.a", am.getBackgroundPackage());
    }

    @Test
    public void getAllMemoryFormatsTheSizes() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 1536;
        am.setMemoryInfo(info);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 512, 256, 256);
        JSONObject data = sync(SM, "getAllMemory").getJSONObject("data");
        // 1536 / 1024 = 1.50KB. The data directory's 512 blocks × 4096 = 2097152 bytes, which is
        // 2.00MB, and 256 available blocks give 1.00MB.
        assertEquals("1.50KB", data.getString("availram"));
        assertEquals("2.00MB", data.getString("totalrom"));
        assertEquals("1.00MB", data.getString("availablerom"));
    }

    @Test
    public void batteryLevelComesFromTheStickyBroadcast() throws Exception {
        // The percentage is level × 100 / scale, so 45 of 50 gives 90.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // The request runs on its own thread while this thread idles the main looper every 20 ms,
        // so any work the call posts to the main thread can run. The loop ends once the FutureTask
        // completes, and never ends if the call hangs.
        FutureTask<JSONObject> request = new FutureTask<>(() -> sync(SM, "getBatteryLevel"));
        new Thread(request).start();
        while (!request.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(90, request.get().getJSONObject("data").getInt("battery"));
    }

    @Test
    public void getMobileInfoReportsThePhone() throws Exception {
        // The device id and line number are read under READ_PHONE_STATE, so that permission is
        // granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setDeviceId("860000000000001");
        tm.setLine1Number("13800000000");
        JSONObject data = sync(SM, "getMobileInfo").getJSONObject("data");
        assertEquals("860000000000001", data.getString("imei"));
        assertEquals("13800000000", data.getString("tel"));
    }
}
