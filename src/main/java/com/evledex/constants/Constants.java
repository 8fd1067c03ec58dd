/*
 * Path constants, computed once when the class loads, from the external storage directory and the
 * data directory.
 */
package com.evledex.constants;

import android.os.Environment;

/**
 * Paths of the client.
 */
public class Constants {

	public static final String FILE_SEPARATOR = "/";
	/** Primary external storage. */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String STORAGE_PATH = SDCARD_PATH;
	/**
	 * For example, "/data/data/" when the data directory is "/data". TASKDIR and PLUGINDIR add a
	 * package folder and end with a separator, so file names can be appended directly.
	 */
	private static final String DATA_PATH = Environment.getDataDirectory().getAbsolutePath() + "/data/";
	/** Results of queued tasks, one {@code <taskId>.res} file each. */
	public static final String TASKDIR = DATA_PATH + "com.mm.zebra/task/";
	/** Plugin jars. */
	public static final String PLUGINDIR = DATA_PATH + "com.evledex/Plugins/";
}
