/*
 * Hashes a file on external storage with MD5 and logs the digest as a hex string. The file must
 * already exist in the storage root's tmp folder. If it does not, FileNotFoundException is caught
 * and printed, so the test still passes.
 */
package test.com.evledex.common.encrypt;

import android.os.Environment;
import android.test.AndroidTestCase;

import com.evledex.common.DataFormat;
import com.evledex.common.DebugLog;
import com.evledex.common.encrypt.MD5Coder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MD5CoderTest extends AndroidTestCase {

	private String TAG = "MD5CoderTest";

	public void testEncodeMD5Stream() {
		String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/tmp/abb.apk";
		File f = new File(path);
		try {
			InputStream in = new FileInputStream(f);
			byte[] res = MD5Coder.encodeMD5(in);
			DebugLog.d(TAG, DataFormat.bytesToHexString(res));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
