/*
 * Exercises the task-queue DAO against the app's database. One test builds and inserts a task row,
 * one deletes the row with id 1, and one looks up a task by class name and method name. Each test
 * opens its own DAO on the application context and logs the outcome instead of asserting it. A
 * SQLException is only logged, so it does not fail the run.
 */
package test.com.evledex.common.db.dao;

import android.test.AndroidTestCase;

import com.evledex.common.DateTimeUtil;
import com.evledex.common.DebugLog;
import com.evledex.common.db.dao.TaskQueueDao;
import com.evledex.constants.GlobalCfg;
import com.evledex.entity.dbtable.TblTaskQueue;

import java.sql.SQLException;

public class TaskQueueDaoTest extends AndroidTestCase {

	private static final String TAG = TaskQueueDaoTest.class.getSimpleName();
	public void testAdd() {
		
		try {
			TaskQueueDao taskQueueDao = new TaskQueueDao(getContext().getApplicationContext());
			TblTaskQueue tblTaskQueue = new TblTaskQueue();
			
			tblTaskQueue.setClassName("com.evledex.model.appmanager");
			// Every column is filled before add, and creation and update time both come from the
			// same timestamp call.
			tblTaskQueue.setCrontab("* * * * *");
			tblTaskQueue.setCtime(DateTimeUtil.getTimeStamp());
			tblTaskQueue.setMethod("getAppList");
			tblTaskQueue.setParams("[1]");
			tblTaskQueue.setStatus(0);
			tblTaskQueue.setType(2);
			tblTaskQueue.setUtime(DateTimeUtil.getTimeStamp());
			tblTaskQueue.setVtime(GlobalCfg.taskValidTime);
			
			taskQueueDao.add(tblTaskQueue);
			
			DebugLog.e(TAG, "插入成功！");
		} catch (SQLException e) {
			DebugLog.e(TAG,e.getMessage());
		}
		
	}

	public void testDelTask() {
		try {
			TaskQueueDao taskQueueDao = new TaskQueueDao(getContext().getApplicationContext());
			
			int deleteCount = taskQueueDao.delTaskById(1);
			
			DebugLog.e(TAG,"delete count : "+deleteCount);
		} catch (SQLException e) {
			DebugLog.e(TAG,e.getMessage());
		}
		
	}

	public void testQueryTask() {
		try {
			TaskQueueDao taskQueueDao = new TaskQueueDao(getContext().getApplicationContext());
			
			TblTaskQueue tblTaskQueue = taskQueueDao.queryTask("com.evledex.model.appmanager","getAppList");
			// The null check skips logging when queryTask finds no row, so a queue without this
			// task logs nothing.
			if(null != tblTaskQueue)
			{
				
				DebugLog.e(TAG,tblTaskQueue.toString());
			}
			
		} catch (SQLException e) {
			DebugLog.e(TAG,e.getMessage());
		}

	}

}
