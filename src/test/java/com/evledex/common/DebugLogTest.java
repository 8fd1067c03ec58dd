/*
 * Checks that DebugLog writes to a per-day applog file on external storage only when the third
 * argument is true, and that entries are appended in call order.
 */
package com.evledex.common;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void writeFileAppendsToTheDaysLog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DebugLog.d("T", "first", true);
        DebugLog.e("T", "second", true);
        DebugLog.d("T", "console only");
        File log = new File(Environment.getExternalStorageDirectory(),
                "MMobileMarket/applog/log_" + DebugLog.getDate(1) + "/applog");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // Two entries written to the file give two occurrences of the marker, so the split yields
        // three pieces. The console-only call adds none.
        assertEquals(2, text.split("T-level-").length - 1);
        assertEquals(true, text.indexOf("first") < text.indexOf("second"));
    }
}
