/*
 * Round-trips a task through TaskQueueDao: add it, find it by class and method, delete it by its
 * id, then confirm it is gone.
 */
package com.evledex.common.db.dao;

import static org.junit.Assert.*;

import com.evledex.entity.dbtable.TblTaskQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueDaoTest {

    @Test
    public void addedTaskIsFoundThenDeleted() throws Exception {
        TaskQueueDao dao = new TaskQueueDao(RuntimeEnvironment.getApplication());
        TblTaskQueue task = new TblTaskQueue();
        task.setClassName("com.evledex.model.appmanager.AppManager");
        task.setMethod("getAppList");
        task.setParams("[1]");
        dao.add(task);
        // A different method on the same class must not match, so the lookup needs both names.
        assertNull(dao.queryTask("com.evledex.model.appmanager.AppManager", "getAppInfo"));
        TblTaskQueue found = dao.queryTask("com.evledex.model.appmanager.AppManager", "getAppList");
        assertEquals("[1]", found.getParams());
        // delTaskById returns the number of rows deleted, which is one here; the id comes from the
        // found row, which carries the id assigned on insert.
        assertEquals(1, dao.delTaskById(found.getTaskId()));
        assertNull(dao.queryTask("com.evledex.model.appmanager.AppManager", "getAppList"));
    }
}
