/*
 * Builds a model's JSON answer text from a status, a message and optional data.
 */
package com.evledex.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The body of a model's answer: {"status":…,"msg":…,"data":…}. The data is JSON text and goes in
 * as JSON.
 */
public class ResponData {

	private int status;
	private String msg;
	private String data;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			json.put("msg", msg);
			if (data != null) {
				// Parsing the data lets it arrive as nested JSON, so "[1,2]" becomes an array and
				// not a quoted string; null data leaves the key out.
				json.put("data", new JSONTokener(data).nextValue());
			}
		} catch (JSONException e) {
			try {
				// Data that is not valid JSON is stored as a plain string instead.
				json.put("data", data);
			} catch (JSONException ignored) {
			}
		}
		return json.toString();
	}
}
