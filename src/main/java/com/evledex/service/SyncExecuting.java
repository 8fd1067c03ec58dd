/*
 * Runs a request at once: it checks the caller's privilege for the class and method, looks up the
 * plugin jar for them, and invokes the method through ReflectHandler. Each checked failure becomes
 * a status code and a message. The returned bytes are either the method's result or a ResponData
 * built from that status and message.
 */
package com.evledex.service;

import android.content.Context;

import com.evledex.common.DebugLog;
import com.evledex.entity.request.ReqHeadEntity;
import com.evledex.model.ResponData;
import com.evledex.service.privilege.SysPrivilege;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.sql.SQLException;

import org.json.JSONException;

public class SyncExecuting extends BaseExecuting {

	private static final String TAG = SyncExecuting.class.getSimpleName();
	private ReqHeadEntity reqHeadEntity;
	private Context context;

	public SyncExecuting(Context context, ReqHeadEntity reqHeadEntity) {

		this.reqHeadEntity = reqHeadEntity;
		this.context = context;
	}

	@Override
	public byte[] execute() {
		DebugLog.d(TAG, "request className:"
				+ reqHeadEntity.getClassName() + " method:"
				+ reqHeadEntity.getMethod(), false);

		String resultData = "",exceptionMsg = "";
		// An SQLException from the privilege lookups is caught at the outer level with status 109.
		try {
			//检查是否有权限
			if (SysPrivilege.getInstance(context).hasPrivilege(
					reqHeadEntity.getClassName(), reqHeadEntity.getMethod())) {
				String jarName = SysPrivilege.getInstance(context).getJarName(
						reqHeadEntity.getClassName(), reqHeadEntity.getMethod());
				//利用反射处理请求
				ReflectHandler reflectHandler = new ReflectHandler(context, jarName,
						reqHeadEntity.getClassName(), reqHeadEntity.getMethod(),
						reqHeadEntity.getParam(), reqHeadEntity.getDataServ());
				// Exceptions thrown inside the invoked method arrive wrapped as
				// InvocationTargetException, while unchecked exceptions raised by handle itself
				// are not caught and leave execute.
				try {
					resultData = reflectHandler.handle();
					setStatus(200);
					setMsg("操作成功");
				} catch (JSONException e) {
					// Codes are 102 for a missing class, 111 for a missing method, 112 for a bad
					// URL, 104 for no privilege, and 109 for JSON, access, invocation,
					// instantiation and database failures; a null message falls back to the
					// exception's simple name.
					setStatus(109);
					exceptionMsg = e.getMessage() != null ? e.getMessage()
							: "JSONException";
				} catch (ClassNotFoundException e) {
					setStatus(102);
					exceptionMsg = e.getMessage() != null ? e.getMessage()
							: "ClassNotFoundException";
				} catch (NoSuchMethodException e) {
					setStatus(111);
					exceptionMsg = e.getMessage() != null ? e.getMessage()
							: "NoSuchMethodException";
				} catch (IllegalAccessException e) {
					setStatus(109);
					exceptionMsg = e.getMessage() != null ? e.getMessage()
							: "IllegalAccessException";
				} catch (MalformedURLException e) {
					setStatus(112);
					exceptionMsg = e.getMessage() != null ? e.getMessage()
							: "MalformedURLException";
				} catch (InvocationTargetException e) {
					setStatus(109);
					exceptionMsg = e.getMessage() != null ? e.getMessage()
							: "InvocationTargetException";
				} catch (InstantiationException e) {
					setStatus(109);
					exceptionMsg = e.getMessage() != null ? e.getMessage()
							: "InstantiationException";
				}
				if (exceptionMsg.length() > 0) {
					setMsg(exceptionMsg);
				}
			} else {
				setStatus(104);
				setMsg("无操作权限");
				exceptionMsg = "无操作权限";
			}
		} catch (SQLException e) {
			setStatus(109);
			setMsg(e.toString());
			exceptionMsg = e.toString();
		}

		// A non-empty message marks failure, and the body then becomes a ResponData carrying the
		// status set above, replacing any partial result; otherwise the handler's string is
		// returned as is.
		if (exceptionMsg.length() > 0) {
			ResponData responData = new ResponData();
			responData.setMsg(exceptionMsg);
			responData.setStatus(getStatus());
			resultData = responData.toString();
			DebugLog.d(TAG, "className=" + reqHeadEntity.getClassName()
					+ " method=" + reqHeadEntity.getMethod() + exceptionMsg,
					false);
		} else {
			DebugLog.d(TAG, "className=" + reqHeadEntity.getClassName()
					+ " method=" + reqHeadEntity.getMethod()
					+ " hadlerOver the result =" + resultData, false);
		}
		// Encoded with the platform default charset, which is UTF-8 on Android.
		return resultData.getBytes();
	}
}
