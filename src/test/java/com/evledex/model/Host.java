/*
 * Test helpers shared by the model tests. sync runs a request the way the service does and keeps
 * its status in a static field. The other helpers stage device state in Robolectric: storage
 * volumes, running processes, files and content-provider rows. rows registers one stub Provider
 * per authority and keeps one cursor per uri, so several tables under one authority can be staged.
 */
package com.evledex.model;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.evledex.entity.request.ReqHeadEntity;
import com.evledex.service.SyncExecuting;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Requests as the service runs them, and what the phone holds as a test gives it. */
public class Host {

    /**
     * Status of the most recent sync call; it is one shared static, so a test reads it right after
     * its own call.
     */
    public static int status;

    /** Runs a request through SyncExecuting; {@code model} is the class below com.evledex.model. */
    public static JSONObject sync(String model, String method, Object... params) throws Exception {
        ReqHeadEntity req = new ReqHeadEntity();
        req.setClassName("com.evledex.model." + model);
        req.setMethod(method);
        // The varargs become the param array; for example, sync(AM, "getAppList", 1) sends [1].
        req.setParam(new JSONArray(params));
        SyncExecuting executing = new SyncExecuting(RuntimeEnvironment.getApplication(), req);
        // The body is parsed as a JSON object, so a method whose answer is not an object makes
        // sync throw.
        JSONObject body = new JSONObject(new String(executing.execute(), "UTF-8"));
        status = executing.getStatus();
        return body;
    }

    /** A new mounted storage volume. */
    public static File volume(String name) throws Exception {
        // Every call creates a fresh temp directory, so the same name can be used more than once.
        return volume(Files.createTempDirectory(name).toFile());
    }

    public static File volume(File dir) {
        // Registers the directory with the shadow StorageManager as a mounted volume owned by this
        // user and named after the directory.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(dir.getName(), dir, "", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        return dir;
    }

    /** A running process of that package, its pid and uid taken from the name's length. */
    public static RunningAppProcessInfo process(String name) {
        // Both ids come from the name's length; for example, "com.a" gives pid 5 and uid 10005, so
        // two names of equal length collide.
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, name.length(), new String[] { name });
        info.uid = 10000 + name.length();
        return info;
    }

    public static File file(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        // Parent directories are created first, so nested names such as a/b.txt work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Rows that a provider for {@code uri}'s authority answers (no cursor for other uris). */
    public static void rows(Uri uri, String[] columns, Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        ContentProvider found = ShadowContentResolver.getProvider(uri);
        // A Provider already registered here for the authority is reused so that earlier uris keep
        // their rows; any other provider is replaced.
        Provider provider = found instanceof Provider ? (Provider) found : new Provider();
        if (provider != found) {
            ShadowContentResolver.registerProviderInternal(uri.getAuthority(), provider);
        }
        // A later call for the same uri replaces its rows.
        provider.cursors.put(uri, cursor);
    }

    static class Provider extends ContentProvider {
        final Map<Uri, MatrixCursor> cursors = new HashMap<>();
        private int id;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = cursors.get(uri);
            if (cursor != null) {
                // The cursor is shared, so it is rewound before every query and each query starts
                // at the first row. Projection, selection and order are ignored.
                cursor.moveToPosition(-1);
            }
            // Returns null for a uri with no staged rows.
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts store nothing and return the uri with ids 1, 2, 3 and so on in turn.
            return ContentUris.withAppendedId(uri, ++id);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
