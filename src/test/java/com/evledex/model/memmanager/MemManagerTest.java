/*
 * Tests the memory model with three sources: RAM figures and the running-process count from a
 * shadow ActivityManager, per-volume storage from ShadowStatFs, and cleanMem's killing of
 * background packages. Storage sizes come out in bytes, as block counts times ShadowStatFs's fixed
 * 4096-byte block.
 */
package com.evledex.model.memmanager;

import static com.evledex.model.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Environment;

import com.evledex.constants.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemManagerTest {

    private static final String MM = "memmanager.MemManager";
    /**
     * Tests set this shadow's memory info and process list, and read back the last package killed.
     */
    private final ShadowActivityManager am = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));

    @Test
    public void currentMemReportsTotalAvailableAndRunning() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 123456;
        am.setMemoryInfo(info);
        am.setProcesses(Arrays.asList(process("com.a"), process("com.bb")));
        JSONObject data = sync(MM, "currentMem").getJSONObject("data");
        // Total memory is not set here, so the test checks only that it is positive, while
        // availaber_memory must equal availMem.
        assertTrue(data.getLong("total_memory") > 0);
        assertEquals(123456, data.getLong("availaber_memory"));
        assertEquals(2, data.getInt("running_app_number"));
    }

    @Test
    public void memInfoListsDataPrimaryAndOtherVolumes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are total, free and available blocks, and availablesize uses the available
        // count: 5 × 4096 = 20480.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 5);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200, 20, 20);
        volume(new File(Constants.SDCARD_PATH));
        ShadowStatFs.registerStats(volume("card"), 300, 30, 30);
        JSONArray list = sync(MM, "memInfo").getJSONArray("data");
        // The volume at Constants.SDCARD_PATH adds no entry of its own. Type 0 is the data
        // directory, 2 the mounted external storage and 1 the card volume.
        assertEquals(3, list.length());
        assertEquals(0, list.getJSONObject(0).getInt("type"));
        assertEquals(5 * 4096, list.getJSONObject(0).getLong("availablesize"));
        assertEquals(2, list.getJSONObject(1).getInt("type"));
        assertEquals(200 * 4096, list.getJSONObject(1).getLong("totalsize"));
        assertEquals(1, list.getJSONObject(2).getInt("type"));
        assertEquals(300 * 4096, list.getJSONObject(2).getLong("totalsize"));
    }

    @Test
    public void cleanMemKillsEveryBackgroundPackageButItsOwn() throws Exception {
        am.setProcesses(Arrays.asList(process("com.other"), process("com.mm.zebra")));
        // cleanMem skips com.mm.zebra, the app's own package, so com.other is the background
        // package the shadow last recorded.
        assertEquals(200, sync(MM, "cleanMem").getInt("status"));
        assertEquals("com.other", am.getBackgroundPackage());
        am.setProcesses(Collections.<RunningAppProcessInfo>emptyList());
        // With no running processes there is nothing to kill, and the call gives 109.
        assertEquals(109, sync(MM, "cleanMem").getInt("status"));
    }
}
