/*
 * Exercises FileManager's scanning, deletion, media listing and playback on the application
 * context and logs each string result. testDir works out an upload path under whichever storage
 * has room. It checks the configured storage path first and falls back to the SD card or to a
 * fixed internal data folder. It then appends mm and upload folders and the file name before
 * creating the path.
 */
package test.com.evledex.model.filemanager;

import android.content.Context;
import android.test.AndroidTestCase;
import android.util.Log;

import com.evledex.common.FileUtil;
import com.evledex.constants.Constants;
import com.evledex.model.filemanager.FileManager;

public class FileManagerTest extends AndroidTestCase
{

    private Context context;
    
    
	
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        context = getContext().getApplicationContext();
    }

    public void testScanFileList()
    {
        FileManager fileManager = new FileManager(context, "");
        // The extensions go in as one comma-separated string rather than a list.
        String result = fileManager.scanFileList(".txt,.umd,.chm,.htm,.html,.pdb,.ebk2,.epub,.pdf,.mobi",1);
        Log.d("hhd", result);
    }
    
    public void testDelFiles()
    {
        FileManager fileManager = new FileManager(context, "");
        String result = fileManager.delFiles("/mnt/sdcard/wandoujia/music");
        Log.d("hhd", result);
    }
    
    public void testAudioFileList()
    {
    	FileManager fileManager = new FileManager(context, "");
        String result = fileManager.audioFileList();
        Log.d("hhd", result);
    }
    
    public void testVideoFileList()
    {
    	FileManager fileManager = new FileManager(context, "");
        String result = fileManager.videoFileList();
        Log.d("hhd", result);
    }
    
    public void testPlayAudio()
    {
    	String path = Constants.SDCARD_PATH+"/mm/ab1.mp3";
    	FileManager fileManager = new FileManager(context, "");
        String result = fileManager.playAudio(path);
        Log.d("hhd", result);
    }
    
    public void testSetSing()
    {
    	
    	FileManager fileManager = new FileManager(context, "");
        String result = fileManager.setSing("/sdcard/Movies/abc.mp3");
        Log.d("hhd", result);
    }
    
    public void testPlayWarning()
    {
    	
    	FileManager fileManager = new FileManager(context, "");
        String result = fileManager.playWarning();
        Log.d("hhd", result);
    }
    
    public void testImageFileList()
    {
    	FileManager fileManager = new FileManager(context, "");
        String result = fileManager.imageFileList();
        Log.d("hhd", result);
        Log.d("hhd", Constants.STORAGE_PATH);
    }
    
    public void testDir()
    {
    	String storagePath = Constants.STORAGE_PATH;
        String path = "1.txt";

        // A configured path longer than one character is used only if it has free space; too
        // little space ends the test early.
        if((storagePath.length()>1)  && !FileUtil.checkAvailableStorage (storagePath))
        {
            Log.d("hhd", "空间不足");
            return ;
        }
        else if((storagePath.length() > 1) && !FileUtil.isFileExist(storagePath))
        {
            // The configured path does not exist, so the SD card replaces it if one is present and
            // has free space; otherwise the test stops.
            if (FileUtil.isExistSDCard () && FileUtil.checkAvailableStorage ())
            {
                storagePath = Constants.SDCARD_PATH;
            }
            else
            {
            	Log.d("hhd", "111内存卡空间不足");
                return ;
            }
        }
        else if(storagePath.length() == 0 && FileUtil.isExistSDCard ())
        {
            if (FileUtil.checkAvailableStorage ())
            {
                storagePath = Constants.STORAGE_PATH ;
            }
            else
            {
            	Log.d("hhd", "222内存卡空间不足");
                return ;
            }
        }
        else
        {
            // Reached whenever no branch above matched, for example a path of exactly one
            // character or an empty path with no SD card. It falls back to a folder under
            // /data/data and stops if that partition lacks space.
            storagePath = "/data/data/com.mm.zebra";
            if(!FileUtil.checkAvailableStorage ("/data/data"))
            {
            	Log.d("hhd", "内存不足");
                return ;
            }
        }

        storagePath += (Constants.FILE_SEPARATOR + "mm" + Constants.FILE_SEPARATOR + "upload");

        // A name that already contains a separator is appended as is. A bare name such as 1.txt
        // gets one inserted, giving storagePath, separator, mm, separator, upload, separator,
        // 1.txt.
        if(path.indexOf (Constants.FILE_SEPARATOR)!=-1)
        {
            path = storagePath + path;
        }
        else
        {
            path = storagePath + Constants.FILE_SEPARATOR + path;
        }

        // mkdir receives the full path including the file name, not just the upload folder.
        FileUtil.mkdir(path);
    	Log.d("hhd", "==="+path);
    }
}
