/*
 * Serves file requests on device storage: recursive scans by extension over each volume root or
 * the data directory, deletion confined to those roots, MediaStore listings of audio, video and
 * images, audio and beep playback, and setting the default ringtone. Every public method writes
 * status, message and data into one ResponData reused across calls and returns its string form.
 * The MediaStore listings share one loop that splits each absolute path into a volume root and a
 * remainder. Playback goes through one static MediaPlayer, created on demand, released on
 * completion and restarted when a call arrives mid-playback.
 */
package com.evledex.model.filemanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.mm.zebra.R;
import com.evledex.common.DebugLog;
import com.evledex.common.FileUtil;
import com.evledex.common.StorageUtil;
import com.evledex.model.ModelBase;
import com.evledex.model.ResponData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * zebra client 文件管理
 *
 */
public class FileManager extends ModelBase {

    private ResponData responData = null;
    /**
     * Static, so one player is shared by every FileManager and by both playAudio and playWarning;
     * null means no player exists and the next play call builds one.
     */
    private static MediaPlayer mMediaPlayer;

    public FileManager(Context context, String dataSvrUrl) {
        super(context, dataSvrUrl);
        responData = new ResponData();
    }

    /**
     * 扫描文件列表
     *
     * @param extensions 以逗号分隔的扩展名
     * @param scanSd     是否扫描SD卡 1：扫描  其它：扫描手机内存
     */
    public String scanFileList(String extensions, int scanSd) {

        String result = "";

        List<File> fileList = new ArrayList<File>();
        JSONArray list = new JSONArray();

        // Empty or null extensions yield status 103 before any disk access.
        if (TextUtils.isEmpty(extensions)) {
            responData.setStatus(103);
            responData.setMsg("参数不能为空");
            result = responData.toString();
            return result;
        }

        // scanSd equal to 1 walks every existing volume root; any other value walks only the data
        // directory.
        if (scanSd == 1) {

            String[] filePaths = StorageUtil.getVolumePaths(context);
            for (String fp : filePaths) {
                boolean isFileExist = FileUtil.isFileExist(fp);
                if (isFileExist) {
                    addFileInfo(extensions, fp, fileList, list);
                    // addFileInfo reports every file fileList holds, so without this clear the
                    // files of an earlier root would be listed again under the next root's
                    // filepath; the JSON list, by contrast, accumulates across roots.
                    fileList.clear();
                }
            }

        } else {
            // 扫描手机内存文件列表
            String path = Environment.getDataDirectory().getAbsolutePath();
            addFileInfo(extensions, path, fileList, list);
        }

        responData.setStatus(200);
        responData.setMsg("扫描文件成功");
        responData.setData(list.toString());
        result = responData.toString();

        return result;

    }

    /**
     * Collects matching files under path into fileList, then appends one JSON object per file to
     * list: filepath is the scan root, filename is findSubFile's result for that root and the
     * absolute path, and size and udate come from the file. Neither collection is cleared here.
     */
    private void addFileInfo(String extensions, String path, List<File> fileList, JSONArray list) {
        // Entries must carry the leading dot and match exactly, since getFileList compares them
        // with the name's suffix from the last dot: with ".mp3,.txt", song.live.mp3 matches
        // through ".mp3", but "mp3" matches nothing and " .txt" with a leading space never
        // matches.
        String[] extensionArray = extensions.split(",");
        if (!TextUtils.isEmpty(extensions)) {
            getFileList(new File(path), fileList, extensionArray);
            int fileCount = fileList.size();
            if (fileCount > 0) {
                // 有相应的文件
                Iterator<File> iter = fileList.iterator();
                while (iter.hasNext()) {
                    File file = iter.next();
                    Map<String, Object> map = new HashMap<String, Object>();
                    String relativePath = file.getAbsolutePath();
                    map.put("filepath", path);
                    map.put("filename", FileUtil.findSubFile(path, relativePath));
                    map.put("size", file.length());
                    // cdate is always 0; udate is File.lastModified in milliseconds since the
                    // epoch, which is 0 if the file cannot be read.
                    map.put("cdate", 0L);
                    map.put("udate", file.lastModified());
                    list.put(new JSONObject(map));
                }
            }
        }
    }

    /**
     * 删除文件
     *
     * @param filepath 以逗号分隔的文件路径
     */
    public String delFiles(String filepath) {
        String result = "";
        // Empty input gives status 103; otherwise the reply is always status 200, with success or
        // failure reported per path in isdel, even if every deletion fails.
        if (!TextUtils.isEmpty(filepath)) {
            // Paths are split on commas without trimming, so a path containing a comma cannot be
            // passed, and "a, b" yields " b" with its leading space.
            String[] paths = filepath.split(",");
            JSONArray list = new JSONArray();
            for (String path : paths) {
                File target = new File(path);
                // The && short-circuits, so FileUtil.deleteFiles runs only for paths that resolve
                // inside a volume root or the data directory; the reply echoes the raw input path,
                // not the resolved one.
                boolean isDel = isInManagedStorage(target)
                        && FileUtil.deleteFiles(target, context);
                Map<String, Object> delStatus = new HashMap<String, Object>();
                delStatus.put("filename", path);
                if (isDel) {
                    delStatus.put("isdel", true);
                } else {
                    delStatus.put("isdel", false);
                }
                list.put(new JSONObject(delStatus));

            }

            responData.setData(list.toString());
            responData.setMsg("处理成功");
            responData.setStatus(200);
        } else {
            responData.setMsg("参数不能为空");
            responData.setStatus(103);
        }

        result = responData.toString();
        return result;

    }

    /**
     * 判断文件是否位于存储卷或手机内存目录下
     */
    private boolean isInManagedStorage(File file) {
        try {
            // The canonical form resolves . and .. segments and symbolic links, so
            // /storage/emulated/0/../../x is checked as /storage/x and no longer counts as being
            // under /storage/emulated/0.
            String target = file.getCanonicalPath();
            String[] filePaths = StorageUtil.getVolumePaths(context);
            if (filePaths != null) {
                for (String fp : filePaths) {
                    if (isUnderRoot(target, fp)) {
                        return true;
                    }
                }
            }
            return isUnderRoot(target, Environment.getDataDirectory().getAbsolutePath());
        } catch (IOException e) {
            DebugLog.e(TAG, e.toString(), true);
            return false;
        }
    }

    /**
     * Matches when target equals the canonical root or starts with it plus a separator; the
     * separator keeps root /storage/emulated/0 from matching /storage/emulated/01/x. target must
     * already be canonical, since only the root is canonicalised here.
     */
    private boolean isUnderRoot(String target, String root) throws IOException {
        // An empty or null root never matches, since new File("") would canonicalise to the
        // working directory.
        if (TextUtils.isEmpty(root)) {
            return false;
        }
        String base = new File(root).getCanonicalPath();
        // A root already ending in the separator, such as /, is used as is, so the prefix is /
        // rather than //.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Depth-first walk that adds each non-directory whose suffix from the last dot equals one of
     * the extensions; a name with no dot, such as Makefile, is never added, and archive.tar.gz is
     * matched only by .gz.
     */
    private void getFileList(File path, List<File> fileList, String[] extensionArray) {

        if (path.isDirectory()) {

            File[] files = path.listFiles();
            // listFiles returns null when the directory cannot be read or an I/O error occurs;
            // that subtree is then skipped instead of failing the scan.
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                this.getFileList(files[i], fileList, extensionArray);
            }
        } else {
            int index = path.getName().lastIndexOf(".");

            if (index != -1) {
                String extendName = path.getName().substring(index);
                // The loop has no break, so an extension listed twice, as in ".jpg,.jpg", adds the
                // same file twice.
                for (String targetExtension : extensionArray) {
                    if (targetExtension.equals(extendName)) {
                        fileList.add(path);
                    }
                }
            }
        }

    }

    /**
     * Turns every row of the external audio table into a JSON object with title, duration, singer,
     * album, year, the MIME type under the key minetype, size, filepath and filename. A null
     * cursor gives status 109; any exception while reading gives error 109 with the exception text
     * through getModelError.
     */
    public String audioFileList() {
        String result = "";
        try {

            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null,
                    null, null);

            if (c != null) {
                JSONArray list = new JSONArray();
                while (c.moveToNext()) {

                    String filename = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String singer = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String year = c.getString(c.getColumnIndex(MediaStore.Audio.Media.YEAR));
                    String type = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    long size = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    String path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));

                    Map<String, Object> dataObj = new HashMap<String, Object>();
                    dataObj.put("filename", filename);
                    dataObj.put("title", title);
                    dataObj.put("duration", duration);
                    // An empty or null artist is replaced by a fixed unknown-artist label.
                    if (TextUtils.isEmpty(singer)) {
                        singer = "未知歌手";
                    }
                    dataObj.put("singer", singer);
                    dataObj.put("album", album);
                    dataObj.put("year", year);
                    dataObj.put("minetype", type);
                    dataObj.put("size", size);

                    String filePath = "";
                    String relativePath = path;
                    // Volume roots are fetched again for each row. The first root for which
                    // findSubFile returns a string shorter than the path supplies filepath and
                    // that shorter string becomes filename; with no match filepath stays empty and
                    // filename is the full DATA path.
                    String[] filePaths = StorageUtil.getVolumePaths(context);
                    for (String fp : filePaths) {
                        String tempPath = FileUtil.findSubFile(fp, path);
                        if (path.length() > tempPath.length()) {
                            filePath = fp;
                            relativePath = tempPath;
                            break;
                        }
                    }
                    dataObj.put("filepath", filePath);
                    dataObj.put("filename", relativePath);
                    list.put(new JSONObject(dataObj));
                }
                c.close();
                c = null;

                responData.setData(list.toString());
                responData.setMsg("获取音频成功");
                responData.setStatus(200);

            } else {
                responData.setStatus(109);
                responData.setMsg("获取音频失败");
            }
            result = responData.toString();
        } catch (Exception e) {
            DebugLog.e(TAG, e.toString(), true);
            result = getModelError(109, e.toString());
        }

        return result;
    }


    /**
     * Builds the same kind of list from the external video table with title, duration, size,
     * filepath and filename. getColumnIndexOrThrow raises IllegalArgumentException for an absent
     * column, which the catch turns into error 109.
     */
    public String videoFileList() {
        String result = "";

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            JSONArray list = new JSONArray();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    Map<String, Object> dataObj = new HashMap<String, Object>();
                    dataObj.put("filename", displayName);
                    dataObj.put("title", title);
                    dataObj.put("duration", duration);
                    dataObj.put("size", size);

                    String filePath = "";
                    String relativePath = path;
                    String[] filePaths = StorageUtil.getVolumePaths(context);
                    for (String fp : filePaths) {
                        String tempPath = FileUtil.findSubFile(fp, path);
                        if (path.length() > tempPath.length()) {
                            filePath = fp;
                            relativePath = tempPath;
                            break;
                        }
                    }
                    dataObj.put("filepath", filePath);
                    dataObj.put("filename", relativePath);
                    list.put(new JSONObject(dataObj));
                }

                cursor.close();

                cursor = null;

                responData.setMsg("获取视频成功");
                responData.setStatus(200);
                responData.setData(list.toString());
            } else {
                responData.setStatus(109);
                responData.setMsg("获取视频失败");
            }
            result = responData.toString();
        } catch (Exception e) {
            result = getModelError(109, e.toString());
        }

        return result;
    }

    /**
     * 播放音频文件
     *
     * @param filePath 铃声路径
     */
    public String playAudio(String filePath) {

        String result;
        if (FileUtil.isFileExist(filePath)) {
            // A player is built only when none exists. prepare runs synchronously, so the call
            // blocks until the file is ready; on IOException the half-built player is released and
            // the field cleared, so the next call starts afresh.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(filePath);
                    mMediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    return getModelError(109, e.toString());
                }
                mMediaPlayer.setLooping(false);

                // Releasing and clearing the static field on completion means playing to the end
                // leaves no player behind and the next call builds a new one.
                mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        });
            }
            // If a sound is already playing, it is stopped and released and the method calls
            // itself once; the recursion ends because the newly prepared player is not yet
            // playing, so the inner call takes the start branch.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                return playAudio(filePath);
            } else {
                mMediaPlayer.start();
                responData.setMsg("播放手机铃声成功");
                responData.setStatus(200);
            }
        } else {
            responData.setMsg("文件路径错误");
            responData.setStatus(109);
        }

        result = responData.toString();
        return result;

    }

    public String setSing(String filePath) {

        String result;
        File newfile = new File(filePath);

        if (newfile.exists()) {
            // 修改系统设置
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(newfile
                    .getAbsolutePath());

            ContentResolver contentResolver = context
                    .getContentResolver();
            Cursor cursor = contentResolver.query(uri, null,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath}, null);

            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            cv.put(MediaStore.Audio.Media.IS_ALARM, false);
            cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri newUri;
            // On a match, the first column of the first row is parsed as a long and appended to
            // the table URI to address that row; the update itself re-selects rows by the same
            // DATA value.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String id = cursor.getString(0);
                contentResolver.update(uri, cv,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{filePath});

                newUri = ContentUris.withAppendedId(uri,
                        Long.valueOf(id));
            } else {
                cv.put(MediaStore.MediaColumns.DATA, filePath);
                cv.put(MediaStore.MediaColumns.TITLE, newfile.getName());
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                newUri = contentResolver.insert(uri, cv);
            }
            cursor.close();
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE, newUri);

            responData.setMsg("设置手机铃声成功");
            responData.setStatus(200);
        } else {
            responData.setMsg("文件路径错误");
            responData.setStatus(109);
        }
        result = responData.toString();
        return result;
    }

    /**
     * 播放提示音
     */
    public String playWarning() {
        // MediaPlayer.create returns an already prepared player for the raw beep resource, so
        // start can follow without a prepare call; the completion listener frees it as in
        // playAudio.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(context, R.raw.beep);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            });
        }
        String result;
        // A call made while anything plays on the shared player stops and releases it, then
        // recurses once to build and start a fresh beep player.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            result = playWarning();
        } else {
            mMediaPlayer.start();
            responData.setMsg("播放提示音成功");
            responData.setStatus(200);
            result = responData.toString();
        }

        return result;

    }


    /**
     * Lists the external image table with title, mimetype, size, filepath and filename, using the
     * same root-splitting loop as audioFileList; a null cursor gives status 109 and any exception
     * error 109 with its text.
     */
    public String imageFileList() {
        String result = "";

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            JSONArray list = new JSONArray();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    Map<String, Object> dataObj = new HashMap<String, Object>();
                    dataObj.put("title", title);
                    dataObj.put("mimetype", mimetype);
                    dataObj.put("size", size);

                    String filePath = "";
                    String relativePath = path;
                    String[] filePaths = StorageUtil.getVolumePaths(context);
                    for (String fp : filePaths) {
                        String tempPath = FileUtil.findSubFile(fp, path);
                        if (path.length() > tempPath.length()) {
                            filePath = fp;
                            relativePath = tempPath;
                            break;
                        }
                    }
                    dataObj.put("filepath", filePath);
                    dataObj.put("filename", relativePath);
                    list.put(new JSONObject(dataObj));
                }

                cursor.close();
                cursor = null;

                responData.setData(list.toString());
                responData.setMsg("获取图片成功");
                responData.setStatus(200);

            } else {
                responData.setStatus(109);
                responData.setMsg("获取图片失败");
            }
            result = responData.toString();
        } catch (Exception e) {
            result = getModelError(109, e.toString());
        }
        return result;
    }

}
