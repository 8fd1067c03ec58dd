/*
 * Sends a protocol error reply on an output stream as two TLV frames: a header frame with tag 0
 * carrying a JSON description of the failing class, method, status, message, time and version,
 * then a body frame with tag 1 and an empty payload. The version string is shared by every reply.
 */
package com.evledex.common;

import com.evledex.common.protocol.TlvBinaryProtocol;
import com.evledex.entity.response.RespBodyEntity;
import com.evledex.entity.response.RespHeadEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public  class SysError {
	private static final String TAG = "SysError";
	/**
	 * Public and mutable; whatever value it holds at call time goes into every error header.
	 */
	public static  String version="v1.0.0";
	/**
	 * Tlv错误返回（先response header 再response body）
	 * @param read 读取流
	 * @param write  写入流
	 * @param className 类名
	 * @param method  方法
	 * @param msg    提示
	 */
	public static void TlvError(InputStream read,
                                        OutputStream write, String className, String method, int status,String msg) {

		TlvBinaryProtocol respHeaderPro = new TlvBinaryProtocol();
		TlvBinaryProtocol respBodyPro = new TlvBinaryProtocol();
		RespHeadEntity respHeadEntity = new RespHeadEntity();

		RespBodyEntity respBodyEntity = new RespBodyEntity();
		
		respHeadEntity.setClassName(className);
		respHeadEntity.setMethod(method);
		respHeadEntity.setMsg(msg);
		respHeadEntity.setRespTime(DateTimeUtil.getTimeStamp());
		respHeadEntity.setStatus(status);
		respHeadEntity.setVersion(version);

		byte[] respValue = respHeadEntity.toJsonBytes();

		// Tag, length and value are set before setToken on both frames, and the length comes from
		// the same byte array that becomes the value.
		respHeaderPro.setTag(0);
		respHeaderPro.setLength(respValue.length);
		respHeaderPro.setValue(respValue);
		respHeaderPro.setToken();
		// The body gets an empty payload, so all of the reply's content lives in the header.
		respBodyEntity.putBytes(new byte[0]);
		respBodyPro.setTag(1);
		respBodyPro.setLength(respBodyEntity.getLength());
		respBodyPro.setValue(respBodyEntity.getBytes());
		respBodyPro.setToken();
		DebugLog.d(TAG,"length:" + respHeaderPro.getLength()
						+ "\r\nvalue:"
						+ (DataFormat.byte2String(respHeaderPro.getValue(),"utf8")) + "\r\n"
						+ "token:"
						+ DataFormat.bytesToHexString(respHeaderPro.getToken()),false);
		byte[] respHeaderData = respHeaderPro.encoding(); // codec 编码
		byte[] respBodyData = respBodyPro.encoding();
		try {
			DebugLog.d(TAG,
							"send length:" + respHeaderData.length
									+ "send data:"
									+ DataFormat.bytesToHexString(respHeaderData));
			// The header is written before the body and both are flushed together; a write failure
			// is only logged to the console, never to a file.
			write.write(respHeaderData, 0, respHeaderData.length);
			write.write(respBodyData, 0, respBodyData.length);
			write.flush();
		} catch (IOException e) {
			DebugLog.d(TAG,e.toString() , false);
		}
	}

}
