/*
 * Base for request executors: execute returns the answer body, and the subclass records a status
 * and message that callers read only after execute returns.
 */
package com.evledex.service;

/**
 * Runs one request; the status and message go into the answer's header.
 */
public abstract class BaseExecuting {

	private int status;
	private String msg;

	public abstract byte[] execute();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
