/*
 * Static helpers for local files: writing bytes or streams to a path, reading files into memory,
 * copying, recursive deletion, free-space checks and downloading a URL into a file. The writers
 * first call createFile so that the target and its parent folders exist, then overwrite the
 * content. The Context-taking delete variants also remove matching MediaStore rows after each
 * successful file delete. Failures are mostly caught and reported as false, null or 0 rather than
 * thrown.
 */
package com.evledex.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.evledex.model.trafficstatsdk.util.network.HttpClient;
import com.evledex.model.trafficstatsdk.util.network.NetworkException;
import com.evledex.model.trafficstatsdk.util.network.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 文件工具包
 *
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

	/**
	 * 写文件
	 * 
	 * @param destFilePath
	 *            目标文件
	 * @param valueBytes
	 *            值
	 * @param startIndex
	 *            开始索引
	 * @param length
	 *            长度
	 * @return true:成功 false:失败
	 */
	public static boolean writeFile(String destFilePath, byte[] valueBytes,
			int startIndex, int length) {
		boolean state = false;
		try {
			// createFile makes any missing parent folders; FileOutputStream then truncates
			// existing content, so the file ends up holding exactly length bytes taken from
			// startIndex, a range that must lie within valueBytes.
			if (createFile(destFilePath)) {
				FileOutputStream fos = new FileOutputStream(destFilePath);
				fos.write(valueBytes, startIndex, length);
				fos.flush();
				if (fos != null) {
					fos.close();
				}
				state = true;
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * 写文件
	 * 
	 * @param destFilePath
	 *            目标文件
	 * @param in
	 *            值流
	 * @return true:成功 false:失败
	 */
	public static boolean writeFile(String destFilePath,
			InputStream in) {
		try {
			if (createFile(destFilePath)) {
				FileOutputStream fos = new FileOutputStream(destFilePath);
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1024-byte chunks until read returns -1. The input stream is closed
				// here on success, so callers hand over ownership of in.
				while ((count = in.read(buffer))!=-1) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				if (fos != null) {
					fos.close();
				}
				if (in != null) {
					in.close();
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 读文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 取回的值
	 */
	public static byte[] readFile(String filePath) {
		// Returns null when the path does not exist or cannot be opened.
		if(isFileExist(filePath)) {
    		try {
    			FileInputStream fi = new FileInputStream(filePath);
    			return readFile(fi);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		}
        }
		return null;
	}
	
	
	
	/**
	 * 读文件
	 * 
	 * @param in
	 *            文件流
	 * @return 取回的值
	 */
	public static byte[] readFile(InputStream in) {
		byte[] value = null;
		try {
			// The buffer is sized from available() and filled by a single read call; the stream is
			// closed afterwards, and any IOException yields null.
			value = new byte[in.available()];
			in.read(value);
			if (in != null) {
				in.close();
			}
		} catch (IOException ex) {
			value = null;
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * 复制文件
	 * 
	 * @param sourceFile
	 *            源文件
	 * @param destFile
	 *            目的文件
	 */
	public static boolean copyFiles(String sourceFile, String destFile) {
		try {
			FileInputStream fi = new FileInputStream(sourceFile);
			// writeFile closes the source stream once the copy succeeds.
			return writeFile(destFile, fi);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * <b>功能描述 :</b> 判断文件是否存在
	 * @param filePath 文件路径
	 * @return
	 */
	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * <b>功能描述 :</b> 创建文件(包括子目录)
	 * @param filePath 文件路径
	 * @return
	 */
	public static boolean createFile(String filePath) {
		// Returns true also when the file already exists, leaving its contents untouched; only an
		// IOException during creation gives false.
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				File pc = file.getParentFile();
				if (!pc.exists()) {
					pc.mkdirs();
				}
				file.createNewFile();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * <b>功能描述 :</b> 删除全部
	 * @param file
	 * @return
	 */
	public static boolean deleteFiles(File file){
		// Depth-first: children are removed before their folder, since a directory must be empty
		// to be deleted. The result reflects only the deletion of file itself, so a child that
		// could not be removed shows up as failure of its parent.
		if (file != null && file.isDirectory()) {
			File[] flist = file.listFiles();
			if (flist != null) {
				for (int i = 0, len = flist.length; len > i; i++) {
					deleteFiles(flist[i]);
				}
			}
		}
		return deleteFile(file.getAbsolutePath());
	}
	
	/**
	 * <b>功能描述 :</b> 删除文件
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath){
		// A missing file gives false, not true.
		boolean deleteFlag = false;
		File file = new File(filePath);
		if (file.exists()) {
			deleteFlag = file.delete();
		}
		return deleteFlag;
	}
	
	/**
	 * <b>功能描述 :</b> 删除全部
	 * @param file
	 * @param context
	 * @return
	 */
	public static boolean deleteFiles(File file,Context context){
		if (file != null && file.isDirectory()) {
			File[] flist = file.listFiles();
			if (flist != null) {
				for (int i = 0, len = flist.length; len > i; i++) {
					deleteFiles(flist[i],context);
				}
			}
		}
		return deleteFile(file.getAbsolutePath(),context);
	}
	
	/**
	 * <b>功能描述 :</b> 删除文件
	 * @param filePath
	 * @param context
	 * @return
	 */
	public static boolean deleteFile(String filePath,Context context){
		boolean deleteFlag = false;
		File file = new File(filePath);
		if (file.exists()) {
			deleteFlag = file.delete();
			// MediaStore rows are removed only once the file is actually gone, so the media index
			// stays in step with the disk.
			if(deleteFlag){
				FileUtil.delFileInfoFromDB(filePath,context);
			}
		}
		return deleteFlag;
	}
	
	/**
	 * <b>功能描述 :</b> 删除DB中的信息
	 * @param filePath
	 * @param context
	 */
	private static void delFileInfoFromDB(String filePath,Context context){
		// Deletes rows whose DATA column equals the path from the external audio, video and image
		// tables; a path present in none of them removes nothing.
		context.getContentResolver().delete(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.DATA + "=?", new String[] { filePath });
		context.getContentResolver().delete(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.DATA + "=?", new String[] { filePath });
		context.getContentResolver().delete(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.DATA + "=?", new String[] { filePath });
	}
	
	/**
	 * <b>功能描述 :</b> 判断是否存在SD卡
	 * @return
	 */
	public static boolean isExistSDCard(){
		//SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}else{
			// Any state other than MEDIA_MOUNTED, including a read-only mount, reports no card.
			return false;
		}
	}
	
	 /**
	 * <b>功能描述 : 检查存储卡空间是否充足</b>
	 * 
	 * @return
	 */
	public static boolean checkAvailableStorage() {
		// 10 * 1024 * 1024 = 10,485,760 bytes, so at least 10 MiB must be free on external
		// storage.
		return getAvailableStorage() >= 10 * 1024 * 1024;
	}
	
	/**
	 * <b>功能描述 : 检查存储卡空间是否充足</b>
	 * 
	 * @return
	 */
	public static boolean checkAvailableStorage(String dirPat) {
		return getAvailableStorage(dirPat) >= 10 * 1024 * 1024;
	}

	/**
	 * <b>功能描述 : 获取存储卡剩余空间</b>
	 * 
	 * @return
	 */
	public static long getAvailableStorage() {
		String storageDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		try {
			StatFs stat = new StatFs(storageDirectory);
			// Both factors are widened to long before multiplying, so 3,000,000 blocks of 4096
			// bytes give 12,288,000,000 instead of overflowing int. A StatFs failure is logged and
			// reported as 0 free bytes.
			long availableSize = ((long) stat.getAvailableBlocks())
					* ((long) stat.getBlockSize());
			// in byte
			return availableSize;
		} catch (RuntimeException ex) {
			DebugLog.d(TAG, ex.toString());
		}
		return 0;
	}

	/**
	 * <b>功能描述 : 获取存储卡剩余空间</b>
	 * 
	 * @return
	 */
	public static long getAvailableStorage(String filePath) {
		try {
			StatFs stat = new StatFs(filePath);
			long availableSize = ((long) stat.getAvailableBlocks())
					* ((long) stat.getBlockSize());
			// in byte
			return availableSize;
		} catch (RuntimeException ex) {
			DebugLog.d(TAG, "" + ex.getMessage());
		}
		return 0;
	}
	
	/**
	 * 获取文件大小
	 * @param path
	 * @return
	 */
	public static long getFileSize(String path){
		// The size comes from available() on a freshly opened stream; a missing file or any error
		// gives 0.
		long size = 0;
	     File f= new File(path);
	     if (f.exists()) {
	         try {
	              FileInputStream fis = new FileInputStream(f);
	              size = fis.available();
	              fis.close();
	         } catch (Exception e) {
	        	 Log.e(TAG, "getFileSize error");
	         }
	     
	     }
	     return size;
    }
	/**
	 * 创建文件夹
	 * @param savePath 传入一个保存路径
	 * @return 是否创建成功
	 */
	public static boolean mkdir(String savePath) {
		// 根据保存路径，创建文件夹
		int lastIndex = savePath.lastIndexOf(File.separator);
		// name keeps the leading separator, so a dot above index 0 means the last segment contains
		// a dot: "/a/b/c.txt" gives "/c.txt", dot at 2, folder "/a/b"; "/a/b/logs" has no dot and
		// is used whole.
		String name = savePath.substring(lastIndex);
		String dirPath = null;
		if (name.indexOf(".") > 0) {
			dirPath = savePath.substring(0, savePath.lastIndexOf(File.separator));
		} else {
			dirPath = savePath;
		}
		// A folder that already exists counts as success.
		boolean flag = true;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			DebugLog.d(TAG, dirPath);
			flag = dir.mkdirs();// 将路径中的文件夹都创建
		}
		return flag;
	}

	/**
	 * 文件下载
	 * @param savePath 文件本地保存路径
	 * @param urlAddress 文件下载地址
	 * @return 是否成功下载
	 */
	public static boolean downLoadFile(String savePath,String urlAddress){
		HttpClient hrc = new HttpClient();
		Response response;
		try {
			// The request is made before any local file is touched, so a NetworkException leaves
			// the disk unchanged.
			response = hrc.get(urlAddress, null);
			mkdir(savePath);
			if(!isFileExist(savePath)){
				createFile(savePath);
			}
			RandomAccessFile outputFile =
	                new RandomAccessFile(savePath,"rw");
			// "rw" keeps existing bytes, so an older and longer file is cut first.
			outputFile.setLength(0);
			InputStream in = response.asStream();
    		     	
	     	// write content to local file
			byte[] buffer=new byte[4096];
			int len = 0;
			// Copies 4096-byte chunks until read returns 0 or less; network and I/O errors both
			// give false.
			while ((len = in.read(buffer, 0, 4096)) > 0) {
				outputFile.write(buffer, 0, len);
			}
			outputFile.close();
			in.close();
    		return true;
		} catch (NetworkException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	 /**
     * 取相对路径
     * @param parentPath
     * @param filePath
     * @return
     */
    public static String findSubFile(String parentPath,String filePath){
		// Strips parentPath as a plain string prefix: parent "/sd/app" and file "/sd/app/x/y" give
		// "/x/y", keeping the leading separator. A file path without that prefix is returned
		// unchanged, and a null argument gives "".
		String temp = "";
		if(parentPath==null||filePath==null){
			return temp;
		}else{
			if (filePath.startsWith(parentPath)){
				temp = filePath.substring(parentPath.length());
			}else{
				temp = filePath;
			}
		}
		return temp;
	}
}
