/*
 * Tests the in-app update check against a local HTTP server. The server answers every path with a
 * version JSON, except /app.apk, which returns a 5000-byte apk. Fields set before an activity is
 * built change what the server sends: version sets the offered version, and extra inflates the
 * declared apk length to make the download come up short. The tests drive MainActivity through
 * Robolectric and poll the main looper until the expected dialog, toast or started activity
 * appears.
 */
package com.evledex.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.evledex.activity.MainActivity;
import com.evledex.constants.GlobalCfg;
import com.mm.zebra.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientUpdateHelperTest {

    private final byte[] apk = new byte[5000];
    private HttpServer server;
    private String base;
    private String version = "1.0.1";
    private int extra;

    @Before
    public void serve() throws Exception {
        // A nonzero last byte means a copy that drops or zeroes the tail fails the byte
        // comparison.
        apk[4999] = 7;
        // Port 0 lets the system pick a free port; base is then read from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler reads base when a request arrives, after base has been set, so the
            // served Url points back at this server.
            byte[] body = exchange.getRequestURI().getPath().equals("/app.apk") ? apk : ("{\"Url\":\"" + base
                    + "/app.apk\",\"Version\":\"" + version + "\",\"IsForcedUpdates\":false,\"Description\":\"<b>修复</b>\"}")
                    .getBytes("UTF-8");
            // With extra set to 1, the declared length is 5001 but only 5000 bytes follow, so the
            // client sees the stream end early.
            exchange.sendResponseHeaders(200, body.length + (body == apk ? extra : 0));
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The app reads its update url from GlobalCfg, so it is pointed here before any activity
        // is built.
        GlobalCfg.updateUrl = base + "/version";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms each, about 5 seconds, and idles the main looper each
        // time so callbacks posted from background threads run. The final assert fails the test on
        // timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must name the served version, and the description must be rendered as HTML so
        // that only its text is left.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.1"));
        assertEquals("修复", ((TextView) shadowOf(dialog).getView().findViewById(R.id.tv_content)).getText().toString());
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The download is expected on external storage, with a file name built from the offered
        // version 1.0.1.
        File file = new File(Environment.getExternalStorageDirectory(), "MMAssistant/download/MMAssistant1.0.1.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void brokenDownloadIsNotInstalled() throws Exception {
        // The declared length of 5001 against 5000 bytes sent makes the download incomplete, so it
        // must never reach the installer.
        extra = 1;
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "更新错误！请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sameVersionIsTheNewest() throws Exception {
        // With 1.0.0 served, the app under test must report that it already has the newest
        // version.
        version = "1.0.0";
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("已经是最新版本了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noServerShowsTheError() throws Exception {
        // The server is stopped first, so the version request fails and the network error toast
        // must appear.
        server.stop(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> "更新错误！请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverVersionAndDownloadMatchWhatIsServed() throws Exception {
        version = "1.0.10";
        ClientUpdateHelper helper = ClientUpdateHelper.getInstance();
        // 1.0.10 must be newer than 1.0.9, so versions are compared by numeric parts; as plain
        // strings, "1.0.10" sorts before "1.0.9".
        assertTrue(helper.hasUpdateVersion(helper.getServerVersionInfo(), "1.0.9"));
        assertFalse(helper.hasUpdateVersion(helper.getServerVersionInfo(), "1.0.10"));
        File file = new File(Files.createTempDirectory("dl").toFile(), "a/b.apk");
        // A 6000-byte file is written first, so the download must replace it rather than leave
        // bytes past the 5000 served.
        assertTrue(FileUtil.writeFile(file.getPath(), new byte[6000], 0, 6000));
        assertTrue(FileUtil.downLoadFile(file.getPath(), base + "/app.apk"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Copying to a path below a regular file must fail.
        assertFalse(FileUtil.copyFiles(file.getPath(), file.getPath() + "/x"));
    }
}
