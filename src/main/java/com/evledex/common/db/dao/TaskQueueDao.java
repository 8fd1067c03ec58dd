/*
 * Wraps the ORMLite Dao for tbl_task_queue. It adds tasks, finds the oldest task for a class and
 * method, lists waiting tasks oldest first, and updates or deletes tasks by id. Every instance
 * goes through the shared DatabaseHelper and so works on the same database.
 */
package com.evledex.common.db.dao;

import android.content.Context;

import com.evledex.common.db.DatabaseHelper;
import com.evledex.entity.dbtable.TblTaskQueue;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * The task queue table.
 */
public class TaskQueueDao {

	private final Dao<TblTaskQueue, Integer> dao;

	public TaskQueueDao(Context context) throws SQLException {
		dao = DatabaseHelper.getHelper(context).getDao(TblTaskQueue.class);
	}

	public void add(TblTaskQueue task) throws SQLException {
		dao.create(task);
	}

	/**
	 * The oldest task for this class and method, or null.
	 */
	public TblTaskQueue queryTask(String className, String method) throws SQLException {
		// SelectArg binds the names as parameters, so a quote inside a name does not change the
		// SQL. Sorting by the ascending generated id makes the first match the oldest.
		return dao.queryBuilder().orderBy("taskId", true).where()
				.eq("className", new SelectArg(className)).and()
				.eq("method", new SelectArg(method)).queryForFirst();
	}

	/**
	 * At most max waiting (status 0) tasks, oldest first.
	 */
	public List<TblTaskQueue> queryWaiting(long max) throws SQLException {
		// Status 0 means waiting; the limit caps how many come back, so callers can take tasks in
		// batches.
		return dao.queryBuilder().orderBy("taskId", true).limit(max).where().eq("status", 0).query();
	}

	public void update(TblTaskQueue task) throws SQLException {
		dao.update(task);
	}

	/**
	 * @return the number of rows deleted
	 */
	public int delTaskById(int taskId) throws SQLException {
		// Returns 0 when no row has that id.
		return dao.deleteById(taskId);
	}
}
