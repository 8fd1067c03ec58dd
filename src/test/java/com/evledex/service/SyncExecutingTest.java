/*
 * Checks Host.sync's dispatch against the connection model. A known method runs, a method without
 * the call privilege is refused with 104, and arguments matching no method give 111. Host.status
 * carries the outer status beside the body's.
 */
package com.evledex.service;

import static com.evledex.model.Host.sync;
import static org.junit.Assert.assertEquals;

import com.evledex.constants.GlobalCfg;
import com.evledex.model.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncExecutingTest {

    @Test
    public void heartbeatAnswersTheTimeout() throws Exception {
        JSONObject body = sync("connmanager.ConnManager", "hearJump");
        assertEquals(200, Host.status);
        assertEquals(200, body.getInt("status"));
        assertEquals(GlobalCfg.timeOut, body.getJSONObject("data").getInt("timeout"));
    }

    @Test
    public void methodWithoutPrivilegeIsRefused() throws Exception {
        assertEquals(104, sync("connmanager.ConnManager", "toString").getInt("status"));
        assertEquals(104, Host.status);
    }

    @Test
    public void methodNotInTheClassIs111() throws Exception {
        // hearJump succeeds with no arguments, so one extra argument matches no method.
        assertEquals(111, sync("connmanager.ConnManager", "hearJump", 1).getInt("status"));
    }
}
