/*
 * Serves a request asynchronously through a task queue table, keyed by class name and method. The
 * first call for a pair adds a new task row and answers "in progress". Later calls give the same
 * answer while the row's status is neither 2 nor 3. Once it is, the call returns the bytes of the
 * task's .res file and deletes both the row and the file. The caller therefore polls with the same
 * class and method until it gets status 200.
 */
package com.evledex.service;

import android.content.Context;

import com.evledex.common.DateTimeUtil;
import com.evledex.common.DebugLog;
import com.evledex.common.FileUtil;
import com.evledex.common.db.dao.TaskQueueDao;
import com.evledex.constants.Constants;
import com.evledex.constants.GlobalCfg;
import com.evledex.entity.dbtable.TblTaskQueue;
import com.evledex.entity.request.ReqHeadEntity;
import com.evledex.model.ResponData;

import java.sql.SQLException;

public class AsyncExecuting extends BaseExecuting {

    private static final String TAG = AsyncExecuting.class.getSimpleName();
    private ReqHeadEntity reqHeadEntity;
    private Context context;

    public AsyncExecuting(Context context, ReqHeadEntity reqHeadEntity) {

        this.reqHeadEntity = reqHeadEntity;
        this.context = context;
    }

    @Override
    public byte[] execute() {

        // Empty result, returned as is when the database fails.
        byte[] res = "".getBytes();

        try {
            TaskQueueDao taskQueueDao = new TaskQueueDao(context);
            TblTaskQueue tblTaskQueue = taskQueueDao.queryTask(reqHeadEntity.getClassName(), reqHeadEntity.getMethod());
            if (tblTaskQueue != null) {
                // Statuses 2 and 3 both mean the task is finished, and the stored result is handed
                // out only once because the row and the file are removed here.
                if (tblTaskQueue.getStatus() == 2 || tblTaskQueue.getStatus() == 3) //任务已经处理完了
                {
                    taskQueueDao.delTaskById(tblTaskQueue.getTaskId());
                    res = FileUtil.readFile(Constants.TASKDIR + tblTaskQueue.getTaskId() + ".res");
                    FileUtil.deleteFile(Constants.TASKDIR + tblTaskQueue.getTaskId() + ".res");
                    setStatus(200);
                    setMsg("操作成功");
                } else {
                    // Outer status 204 while the body carries inner status 101, the same answer
                    // that the new-task branch gives.
                    setStatus(204);
                    setMsg("正在处理中");
                    ResponData responData = new ResponData();
                    responData.setMsg("正在处理中");
                    responData.setStatus(101);
                    res = responData.toString().getBytes();
                }
            } else {
                TblTaskQueue newTask = new TblTaskQueue();
                newTask.setClassName(reqHeadEntity.getClassName());
                newTask.setCrontab("");
                newTask.setCtime(DateTimeUtil.getTimeStamp());
                newTask.setMethod(reqHeadEntity.getMethod());
                // Parameters are stored in their string form, and 0 is the status every new row
                // starts with.
                newTask.setParams(reqHeadEntity.getParam().toString());
                newTask.setStatus(0);
                newTask.setType(2);
                newTask.setUtime(DateTimeUtil.getTimeStamp());
                newTask.setVtime(GlobalCfg.taskValidTime);
                taskQueueDao.add(newTask);
                setStatus(204);
                setMsg("正在处理中");
                ResponData responData = new ResponData();
                responData.setMsg("正在处理中");
                responData.setStatus(101);
                res = responData.toString().getBytes();
            }
        } catch (SQLException e) {
            DebugLog.e(TAG, e.toString(), true);
            setStatus(110);
            setMsg(e.toString());
        }
        return res;
    }

}
