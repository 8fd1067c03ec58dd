/*
 * Holds the header fields of an answer. toJsonBytes puts them into one JSON object and encodes its
 * text as UTF-8.
 */
package com.evledex.entity.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The header frame of an answer.
 */
public class RespHeadEntity {

	private String className;
	private String method;
	private String msg;
	private long respTime;
	private int status;
	private String version;

	public void setClassName(String className) {
		this.className = className;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRespTime(long respTime) {
		this.respTime = respTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public byte[] toJsonBytes() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so string fields that were never
			// set are left out and not written as null.
			json.put("className", className);
			json.put("method", method);
			json.put("msg", msg);
			json.put("respTime", respTime);
			json.put("status", status);
			json.put("version", version);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// An explicit UTF-8 keeps non-ASCII messages the same whatever the platform charset is.
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
