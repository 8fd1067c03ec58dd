/*
 * Works through the stored task queue on its own thread. An AsyncTaskQueue is given loadDueTasks
 * as its data callback, and the loop takes tasks from it one at a time. Each task is marked
 * running and run synchronously through SyncExecuting. Its answer is written to a .res file under
 * Constants.TASKDIR, and the task is then stored as done or failed. start launches the loop; stop
 * only clears a flag, so the thread ends after the current get or task returns.
 */
package com.evledex.service;

import android.content.Context;

import com.evledex.common.CrontabUtil;
import com.evledex.common.DebugLog;
import com.evledex.common.FileUtil;
import com.evledex.common.db.dao.TaskQueueDao;
import com.evledex.constants.Constants;
import com.evledex.entity.dbtable.TblTaskQueue;
import com.evledex.entity.request.ReqHeadEntity;
import com.evledex.model.ResponData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs the queued tasks: status 0 waits, 1 runs, 2 done (the call answered 200), 3 failed. The
 * result is written to {@code Constants.TASKDIR + taskId + ".res"} for AsyncExecuting.
 */
public class TaskWorker implements Runnable {

	private static final String TAG = TaskWorker.class.getSimpleName();
	/**
	 * Serves both as the queue's capacity and as the most waiting rows fetched per load.
	 */
	private static final int QUEUE_SIZE = 10;

	private final Context context;
	private final CrontabUtil crontabUtil = new CrontabUtil();
	private final AsyncTaskQueue<TblTaskQueue> taskQueue;
	/**
	 * Volatile because stop runs on a different thread from the loop that reads it.
	 */
	private volatile boolean running;

	public TaskWorker(Context context) {
		this.context = context;
		taskQueue = new AsyncTaskQueue<TblTaskQueue>(QUEUE_SIZE, new AsyncTaskQueue.EmptyDataCallBack() {
			@Override
			public Collection getData() {
				return loadDueTasks();
			}
		});
	}

	public void start() {
		running = true;
		new Thread(this, TAG).start();
	}

	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			try {
				TblTaskQueue task = taskQueue.get();
				// running is checked again after get, which may block, so a task taken after stop
				// is not executed.
				if (task != null && running) {
					execute(task);
				}
			} catch (InterruptedException e) {
				// Interruption ends the worker thread; SQL errors are logged and the loop goes on
				// to the next task.
				return;
			} catch (SQLException e) {
				DebugLog.e(TAG, e.toString(), true);
			}
		}
	}

	/**
	 * The waiting tasks, a task with a crontab only when it is due.
	 */
	private List<TblTaskQueue> loadDueTasks() {
		List<TblTaskQueue> due = new ArrayList<TblTaskQueue>();
		try {
			for (TblTaskQueue task : new TaskQueueDao(context).queryWaiting(QUEUE_SIZE)) {
				String crontab = task.getCrontab();
				// A null or empty crontab means the task is due on every load; otherwise
				// CrontabUtil decides from the task id and the expression.
				if (crontab == null || crontab.length() == 0 || crontabUtil.isDue(task.getTaskId(), crontab)) {
					due.add(task);
				}
			}
		} catch (SQLException e) {
			DebugLog.e(TAG, e.toString(), true);
		}
		return due;
	}

	private void execute(TblTaskQueue task) throws SQLException {
		TaskQueueDao dao = new TaskQueueDao(context);
		// Stored as status 1 before the call starts, so the row shows running while the call is in
		// progress.
		task.setStatus(1);
		dao.update(task);
		byte[] result;
		int status;
		try {
			ReqHeadEntity req = new ReqHeadEntity();
			req.setClassName(task.getClassName());
			req.setMethod(task.getMethod());
			// The params column must hold JSON array text; malformed text is caught below.
			req.setParam(new JSONArray(task.getParams()));
			SyncExecuting executing = new SyncExecuting(context, req);
			result = executing.execute();
			status = executing.getStatus();
		} catch (JSONException e) {
			ResponData responData = new ResponData();
			responData.setStatus(109);
			responData.setMsg(e.toString());
			result = responData.toString().getBytes();
			status = 109;
		}
		FileUtil.writeFile(Constants.TASKDIR + task.getTaskId() + ".res", result, 0, result.length);
		// Only status 200 counts as done; for example, 109 from bad params stores status 3.
		task.setStatus(status == 200 ? 2 : 3);
		dao.update(task);
	}
}
