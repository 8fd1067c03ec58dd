/*
 * Plain holder of one parsed request: the model class and method to call, the JSON array of
 * arguments, the data server and the type. It does no parsing or checking, so its fields stay null
 * or zero until set.
 */
package com.evledex.entity.request;

import org.json.JSONArray;

/**
 * A request: the model class and method to call, their params, the data server, and its type
 * (1 runs at once, 2 is queued as a task).
 */
public class ReqHeadEntity {

	private String className;
	private String method;
	private JSONArray param;
	private String dataServ;
	private int type;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public JSONArray getParam() {
		return param;
	}

	public void setParam(JSONArray param) {
		this.param = param;
	}

	public String getDataServ() {
		return dataServ;
	}

	public void setDataServ(String dataServ) {
		this.dataServ = dataServ;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
