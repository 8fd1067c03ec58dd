/*
 * Wraps android.util.Log with a global on/off switch and an optional append-to-file path for each
 * level. Each overload pair works the same way: the plain form logs to logcat only while
 * mLoggingEnabled is true and returns Log's result or 0, and the isWriteFile form first sends a
 * tagged record to createLog and then calls the plain form. File writes never consult
 * mLoggingEnabled, so they still happen when console output is off. createLog picks external
 * storage when it is mounted, else a folder in the app's data directory, and files go into one
 * folder per day.
 */
package com.evledex.common;

import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DebugLog -- Android调试类
 */
public final class DebugLog {

    private DebugLog() { /* do nothing */ }
    /**
     * Gates console output only; whether a call also writes to a file is decided by its own
     * isWriteFile argument.
     */
    private static boolean mLoggingEnabled = true;
    /**
     * Default log file name, used whenever createLog receives null or an empty file name.
     */
    private static String filename="applog";
    /**
     * 是否开启控制台打印
     * @param loggingEnabled true是开启
     */
    public static void setDebugLogging(boolean loggingEnabled) {
        mLoggingEnabled = loggingEnabled;
    }
    
    public static boolean getDebugLogging() {
        return mLoggingEnabled;
    }

    /**
     * Returns what Log.v returns, or 0 when console output is switched off; every plain overload
     * below follows this pattern.
     */
    public static int v(String tag, String msg) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.v(tag, msg);
        }
        return res;
    }
    
    public static int v(String tag, String msg,boolean isWriteFile) {
    	if(isWriteFile){
    		// The file record's tag is the caller's tag plus a level suffix, so tag "Net" becomes
    		// "Net-level-v:"; the empty file name selects the default file.
    		createLog(tag+"-level-v:", msg, "");
    	}
        return v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.v(tag, msg, tr);
        }
        return res;
    }
    
    public static int v(String tag, String msg, Throwable tr,boolean isWriteFile) {
    	if(isWriteFile){
    		// The Throwable's full trace is appended after the message; a null tr adds nothing,
    		// since getStackTraceString returns "" for it.
    		createLog(tag+"-level-v:", msg+" \n"+getStackTraceString(tr), "");
    	}
        return v(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.d(tag, msg);
        }
        return res;
    }
    
    public static int d(String tag, String msg,boolean isWriteFile) {
    	if(isWriteFile){
    		createLog(tag+"-level-d:", msg, "");
    	}
        return d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.d(tag, msg, tr);
        }
        return res;
    }
    
    public static int d(String tag, String msg, Throwable tr,boolean isWriteFile) {
    	if(isWriteFile){
    		// Here the colon follows the newline rather than the level suffix, so the tag reads
    		// "-level-d" and the trace text begins with ":".
    		createLog(tag+"-level-d", msg+" \n:"+getStackTraceString(tr), "");
    	}
    	return d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.i(tag, msg);
        }
        return res;
    }
    
    public static int i(String tag, String msg,boolean isWriteFile) {
    	 if(isWriteFile){
           createLog(tag+"-level-i:", msg, "");
         }
    	 return i(tag, msg);
    }
    
    public static int i(String tag, String msg, Throwable tr) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.i(tag, msg, tr);
        }
        return res;
    }
    
    public static int i(String tag, String msg, Throwable tr,boolean isWriteFile) {
    	 if(isWriteFile){
           createLog(tag+"-level-i", msg+" \n:"+getStackTraceString(tr), "");
         }
    	 return i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.w(tag, msg);
        }
        return res;
    }
    
    public static int w(String tag, String msg,boolean isWriteFile) {
    	if(isWriteFile){
    		createLog(tag+"-level-w:", msg, "");
    	}
        return w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.w(tag, msg, tr);
        }
        return res;
    }
    
    public static int w(String tag, String msg, Throwable tr,boolean isWriteFile) {
    	if(isWriteFile){
    		createLog(tag+"-level-w:", msg+" \n:"+getStackTraceString(tr), "");
    	}
        return w(tag, msg, tr);
    }
    
    public static int w(String tag, Throwable tr) {
    	int res = 0;
    	if (mLoggingEnabled) {
    		res = Log.w(tag, tr);
    	}
    	return res;
    }
    
    public static int w(String tag, Throwable tr,boolean isWriteFile) {
    	if(isWriteFile){
    		// With no message, the file record holds only the stack trace text.
    		createLog(tag+"-level-w:", getStackTraceString(tr), "");
    	}
    	return w(tag, tr);
    }

    public static int e(String tag, String msg) {
        int res = 0;
        if (mLoggingEnabled) {
            res = Log.e(tag, msg);
        }
        return res;
    }
    
    public static int e(String tag, String msg,boolean isWriteFile) {
    	// The null message is replaced before both the file write and the console call, so both
    	// receive the same text.
    	if(msg==null){
    		msg="Has Exception : ";
    	}
    	if(isWriteFile){
    		createLog(tag+"-level-e:", msg, "");
    	}
        return e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        int res = 0;
        if (mLoggingEnabled) {
            res=  Log.e(tag, msg, tr);
        }
        return res;
    }
    
    public static int e(String tag, String msg, Throwable tr,boolean isWriteFile) {
    	if(isWriteFile){
    		createLog(tag+"-level-e:", msg+" \n:"+getStackTraceString(tr), "");
    	}
    	return e(tag, msg, tr);
    }

    public static void saveErrorLog(String errorLog){
    	// Goes to a file named "error" in the current day's folder instead of the default file.
    	createLog("error", errorLog, "error");
    }

    public static void createLog(String err,String tag, Exception e) {
    	// Builds text from the tag argument (skipped when null) followed by one stack frame per
    	// line, then writes it with err as the record tag; the exception's own message is not
    	// included, and e must not be null.
    	StringBuilder sb = new StringBuilder();
    	if(tag!=null)
    		sb.append(tag+" \r\n");
    	StackTraceElement[] ele = e.getStackTrace();
    	for (int i = 0; i < ele.length; i++) {
    		sb.append(ele[i] + " \r\n");
    	}
    	createLog(err,sb.toString(), "");
    }
    
    /**
     * Synchronized so concurrent callers do not interleave their appends; an empty name becomes
     * null, which both writers map to the default file name.
     */
    public static synchronized void createLog(String TAG,String logmessage, String filename) {
        if ("".equals(filename)) {
            filename = null;
        }
        if (FileUtil.isExistSDCard()) {
            createLogtoSDCard(TAG,logmessage, filename);
        } else {
            createLogtoPhone(TAG,logmessage, filename);
        }
    }
    
    /**
     * Writes under a fixed path inside the app's data directory, in a subfolder named log_ plus
     * the day's yyyyMMdd stamp. Each record is a header line with timestamp, process id and thread
     * id, then the message line; TAG is not written here, and the bytes use the platform default
     * charset.
     */
    public static void createLogtoPhone(String TAG,String logmessage, String filename) {
    	if (filename == null) {
    		filename = DebugLog.filename;
    	}
    	try {
    		String path = "/data/data/com.mm.zebra/applog";
    		path+="/log_" + getDate(1);
    		File saveFile = new File(path);
    		if (!saveFile.exists()) {
    			saveFile.mkdirs();
    		}
    		File file = new File(saveFile, filename);
    		if (!file.exists()) {
    			file.createNewFile();
    		}
    		String date = getDate(0);
    		StringBuffer buffer = new StringBuffer();
    		buffer.append("[" + date + "] Pid:" + Process.myPid() + " Tid:" + Process.myTid()
    				+ " \r\n");
    		buffer.append( logmessage + " \r\n");
    		String message = buffer.toString();
    		// Opened in append mode so earlier records of the same day are kept.
    		FileOutputStream outStream = new FileOutputStream(file, true);
    		outStream.write(message.getBytes());
    		outStream.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Same steps as createLogtoPhone but rooted at the external storage directory; each record
	 * starts with TAG on its own line, the message follows the header on the same line, and the
	 * bytes are encoded as UTF-8.
	 */
	public static void createLogtoSDCard(String TAG,String logmessage, String filename) {
		if (filename == null) {
			filename = DebugLog.filename;
		}

		try {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File saveFile = new File(sdCardDir, "MMobileMarket/applog/log_"
					+ getDate(1));
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
			File file = new File(saveFile, filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			String date = getDate(0);
			StringBuffer buffer = new StringBuffer();
			buffer.append(TAG+"\r\n[" + date + "] Pid:" + Process.myPid() + " Tid:"
					+ Process.myTid() + " ");
			buffer.append( logmessage + " \r\n");
			String message = buffer.toString();

			FileOutputStream outStream = new FileOutputStream(file, true);
			outStream.write(message.getBytes("utf-8"));
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * type 1 gives a compact yyyyMMdd stamp used for folder names; any other value gives a full
	 * timestamp with milliseconds for record headers. A new formatter is built on each call.
	 */
	public static String getDate(int type) {
		Date date = new Date();
		SimpleDateFormat dateFormat;
		if (type == 1)

			dateFormat = new SimpleDateFormat("yyyyMMdd");
		else
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		return dateFormat.format(date);
	}
    
    
    /**
     * Renders the full trace, including causes, into one string; null gives "".
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }
    
	 /**
	  * Same result as getStackTraceString, except that the PrintWriter is closed before the text
	  * is read.
	  */
	 public static String getErrorInfo(Throwable throwable){   
	      if (throwable == null) {
	          return "";
	      }
	      Writer writer= new StringWriter();   
	      PrintWriter pw= new PrintWriter(writer);   
	      throwable.printStackTrace(pw);   
	      pw.close();   
	      return writer.toString();   
	    }
}
