/*
 * Lists the root paths of mounted storage volumes and reports the free bytes of external and
 * internal storage. The free-space figures come from FileUtil.
 */
package com.evledex.common;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage volumes and their free space.
 */
public class StorageUtil {

	/**
	 * Root paths of the mounted storage volumes.
	 */
	public static String[] getVolumePaths(Context context) {
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		List<String> paths = new ArrayList<String>();
		// StorageVolume.getDirectory exists only from API level 30.
		for (StorageVolume volume : sm.getStorageVolumes()) {
			File dir = volume.getDirectory();
			// Unmounted volumes and volumes without a directory are skipped, so the array can be
			// empty but never holds null.
			if (Environment.MEDIA_MOUNTED.equals(volume.getState()) && dir != null) {
				paths.add(dir.getAbsolutePath());
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * Free bytes of the primary external storage, 0 when it is not mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		// Returns 0 without asking for free space when FileUtil reports no card.
		if (!FileUtil.isExistSDCard()) {
			return 0;
		}
		return FileUtil.getAvailableStorage();
	}

	public static long getAvailableInternalMemorySize() {
		// Internal space is measured on the path of the data directory.
		return FileUtil.getAvailableStorage(Environment.getDataDirectory().getPath());
	}
}
