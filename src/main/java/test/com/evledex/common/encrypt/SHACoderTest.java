/*
 * Runs one fixed string through each SHACoder digest method and logs the length and hex form of
 * every result, with no assertions. Each test catches any Exception and prints it, so only the log
 * shows whether a digest was produced.
 */
package test.com.evledex.common.encrypt;

import android.test.AndroidTestCase;

import com.evledex.common.DataFormat;
import com.evledex.common.DebugLog;
import com.evledex.common.encrypt.SHACoder;

public class SHACoderTest extends AndroidTestCase {

	private String TAG = "SHACoderTest";

	public void testEncodeSHA() {
		String data = "this is ce shi";
		try {
			// getBytes encodes with the platform default charset, so for non-ASCII text the hashed
			// bytes depend on that charset; this input is plain ASCII.
			byte[] res = SHACoder.encodeSHA(data.getBytes());
			DebugLog.d(TAG, "length:" + res.length + " content:" + DataFormat.bytesToHexString(res));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void testEncodeSHA256() {
		String data = "this is ce shi";
		try {
			byte[] res = SHACoder.encodeSHA256(data.getBytes());
			DebugLog.d(TAG, "length:" + res.length + " content:" + DataFormat.bytesToHexString(res));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void testEncodeSHA384() {
		String data = "this is ce shi";
		try {
			byte[] res = SHACoder.encodeSHA384(data.getBytes());
			DebugLog.d(TAG, "length:" + res.length + " content:" + DataFormat.bytesToHexString(res));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void testEncodeSHA512() {
		String data = "this is ce shi";
		try {
			byte[] res = SHACoder.encodeSHA512(data.getBytes());
			DebugLog.d(TAG, "length:" + res.length + " content:" + DataFormat.bytesToHexString(res));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void testEncodeSHA512Str() {
		String data = "this is ce shi";
		try {
			// This overload takes and returns a String, so length counts characters rather than
			// digest bytes, and the text is logged as is with no hex conversion.
			String res = SHACoder.encodeSHA512(data);
			DebugLog.d(TAG, "length:" + res.length() + " content:" + res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
