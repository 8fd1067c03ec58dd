/*
 * ORMLite entity for tbl_task_queue, read and written through TaskQueueDao. The id is generated on
 * insert and has no setter; ctime, utime and vtime have setters but no getters here.
 * GlobalCfg.history records crontab firing times by this task id.
 */
package com.evledex.entity.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A queued request. Status: 0 waiting, 1 running, 2 done, 3 failed. Type 2 is an asynchronous
 * request. Times are milliseconds.
 */
@DatabaseTable(tableName = "tbl_task_queue")
public class TblTaskQueue {

	/**
	 * Zero until the row is created; ORMLite then writes the generated id back into the object,
	 * and update and delete find the row by this id.
	 */
	@DatabaseField(generatedId = true)
	private int taskId;
	@DatabaseField
	private String className;
	@DatabaseField
	private String method;
	@DatabaseField
	private String params;
	@DatabaseField
	private String crontab;
	@DatabaseField
	private long ctime;
	@DatabaseField
	private long utime;
	@DatabaseField
	private long vtime;
	/**
	 * Indexed because queryWaiting filters on status = 0 to find waiting tasks.
	 */
	@DatabaseField(index = true)
	private int status;
	@DatabaseField
	private int type;

	public int getTaskId() {
		return taskId;
	}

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

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getCrontab() {
		return crontab;
	}

	public void setCrontab(String crontab) {
		this.crontab = crontab;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setUtime(long utime) {
		this.utime = utime;
	}

	public void setVtime(long vtime) {
		this.vtime = vtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Lists every field, including params, for logging.
	 */
	@Override
	public String toString() {
		return "TblTaskQueue[taskId=" + taskId + ", className=" + className + ", method=" + method
				+ ", params=" + params + ", crontab=" + crontab + ", ctime=" + ctime + ", utime="
				+ utime + ", vtime=" + vtime + ", status=" + status + ", type=" + type + "]";
	}
}
