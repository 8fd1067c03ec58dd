/*
 * Tests the file model's disk scan, deletion, media-store listings, playback and ringtone setting.
 * Host's volume and file helpers make volume roots and files, and rows seeds the media-store
 * cursors. A path on a volume is reported as the volume root in filepath and the rest in filename.
 * A path on no volume keeps its whole text in filename. Failures appear as the body status: 103
 * for an empty argument, and 109 for missing files, empty listings or failed playback.
 */
package com.evledex.model.filemanager;

import static com.evledex.model.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mm.zebra.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private static final String FM = "filemanager.FileManager";
    /**
     * Its shadow records the insert and delete statements the model sends, and the tests read them
     * back.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void scanFileListFindsTheExtensionsOnEveryVolume() throws Exception {
        File sd = volume("sd");
        File card = volume("card");
        file(sd, "a.txt", "a");
        file(card, "books/b.pdf", "bb");
        file(sd, "c.jpg", "c");
        // Mode 1 scans the registered volumes for the comma-separated extensions, so c.jpg is
        // skipped and a.txt and b.pdf make two entries. Index 1 assumes the sd volume is listed
        // before card.
        JSONArray list = sync(FM, "scanFileList", ".txt,.pdf", 1).getJSONArray("data");
        assertEquals(2, list.length());
        JSONObject b = list.getJSONObject(1);
        assertEquals(card.getAbsolutePath(), b.getString("filepath"));
        assertEquals("/books/b.pdf", b.getString("filename"));
        // The size is the byte length of "bb".
        assertEquals(2, b.getLong("size"));
        file(Environment.getDataDirectory(), "local/d.txt", "d");
        // Mode 0 finds files under the data directory. JSON text escapes slashes as \/, so they
        // are replaced before the match.
        assertTrue(sync(FM, "scanFileList", ".txt", 0).toString().replace("\\/", "/").contains("/local/d.txt\""));
        assertEquals(103, sync(FM, "scanFileList", "", 1).getInt("status"));
    }

    @Test
    public void delFilesDeletesOnlyWhatLiesOnTheVolumes() throws Exception {
        File song = file(volume("sd"), "a.mp3", "a");
        File outside = File.createTempFile("outside", ".mp3");
        rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, new Object[] { song.getPath() });
        // Both paths go in one comma-separated string, and each path gets an entry with isdel in
        // the same order.
        JSONArray list = sync(FM, "delFiles", song + "," + outside).getJSONArray("data");
        assertTrue(list.getJSONObject(0).getBoolean("isdel"));
        assertFalse(song.exists());
        // The temporary file lies on no registered volume, so it is left in place and reported as
        // not deleted.
        assertFalse(list.getJSONObject(1).getBoolean("isdel"));
        assertTrue(outside.exists());
        ShadowContentResolver.DeleteStatement delete = shadowOf(resolver).getDeleteStatements().get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, delete.getUri());
        // Deleting the file also deletes its media-store row, which is selected by the file path.
        assertEquals(song.getPath(), delete.getSelectionArgs()[0]);
        assertEquals(103, sync(FM, "delFiles", "").getInt("status"));
    }

    @Test
    public void mediaListsSplitThePathsAtTheVolume() throws Exception {
        String sd = volume("sd").getAbsolutePath();
        rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "title", "_display_name", "_data",
                "duration", "_size" }, new Object[] { "V", "v.mp4", sd + "/v.mp4", 5, 50 },
                new Object[] { "W", "w.mp4", "/other/w.mp4", 6, 60 });
        JSONArray video = sync(FM, "videoFileList").getJSONArray("data");
        assertEquals("/v.mp4", video.getJSONObject(0).getString("filename"));
        // w.mp4 lies on no volume, so its whole path stays in filename.
        assertEquals("/other/w.mp4", video.getJSONObject(1).getString("filename"));
        // No audio rows are registered yet, so the empty listing gives 109.
        assertEquals(109, sync(FM, "audioFileList").getInt("status"));
        rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_display_name", "title", "duration",
                "artist", "album", "year", "mime_type", "_size", "_data" },
                new Object[] { "a.mp3", "A", 1000, "", "X", "2014", "audio/mpeg", 10, sd + "/m/a.mp3" },
                new Object[] { "b.mp3", "B", 2000, "Bob", "Y", "2015", "audio/mpeg", 20, sd + "/m/b.mp3" });
        JSONArray audio = sync(FM, "audioFileList").getJSONArray("data");
        // An empty artist is replaced by this fixed placeholder, and a non-empty one is kept as it
        // is.
        assertEquals("未知歌手", audio.getJSONObject(0).getString("singer"));
        assertEquals("Bob", audio.getJSONObject(1).getString("singer"));
        assertEquals(sd, audio.getJSONObject(1).getString("filepath"));
        assertEquals("/m/b.mp3", audio.getJSONObject(1).getString("filename"));
        rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "title", "_display_name", "_data",
                "mime_type", "_size" }, new Object[] { "I", "i.png", sd + "/i.png", "image/png", 7 },
                new Object[] { "J", "j.jpg", sd + "/p/j.jpg", "image/jpeg", 8 });
        JSONArray images = sync(FM, "imageFileList").getJSONArray("data");
        assertEquals("/p/j.jpg", images.getJSONObject(1).getString("filename"));
        assertEquals("image/jpeg", images.getJSONObject(1).getString("mimetype"));
    }

    @Test
    public void playsTheFileAndTheWarningTone() throws Exception {
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player the model creates, so its state can be checked after each call.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        // MediaInfo(100, 0) gives the source a 100 ms duration and no preparation delay. The
        // shadow player needs info registered for each data source it is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mm.zebra/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        assertEquals(200, sync(FM, "playWarning").getInt("status"));
        assertTrue(player[0].isPlaying());
        String song = file(volume("sd"), "a.mp3", "a").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(100, 0));
        assertEquals(200, sync(FM, "playAudio", song).getInt("status"));
        assertEquals(DataSource.toDataSource(song), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        assertEquals(109, sync(FM, "playAudio", song + ".gone").getInt("status"));
        String bad = file(volume("sd"), "b.mp3", "b").getPath();
        // setDataSource on this source throws IOException, and the model turns that into 109.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException());
        assertEquals(109, sync(FM, "playAudio", bad).getInt("status"));
        // Host's own status stays 200 after the failed call, so a playback failure shows only in
        // the body status.
        assertEquals(200, status);
    }

    @Test
    public void setSingMakesTheFileTheRingtone() throws Exception {
        String song = file(Environment.getExternalStorageDirectory(), "r.mp3", "r").getPath();
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(song);
        // An empty cursor for the path means the song has no media-store row yet, so setSing
        // inserts one with _data set to the path.
        rows(uri, new String[] { "_id" });
        assertEquals(200, sync(FM, "setSing", song).getInt("status"));
        assertEquals(song, shadowOf(resolver).getInsertStatements().get(0).getContentValues().get("_data"));
        // The new row's id 1 comes from the resolver's first insert, and the default ringtone now
        // points at that row.
        assertEquals(uri + "/1", RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE).toString());
        assertEquals(109, sync(FM, "setSing", song + ".gone").getInt("status"));
    }
}
