/*
 * Answers heartbeat requests: each call refills one reused response holder with status 200, a
 * success message and a JSON object carrying the configured timeout, then returns its string form.
 */
package com.evledex.model.connmanager;

import android.content.Context;

import com.evledex.constants.GlobalCfg;
import com.evledex.model.ModelBase;
import com.evledex.model.ResponData;

/**
 * zebra client 连接管理模块
 * 心跳等
 */
public class ConnManager extends ModelBase {

    private ResponData responData = null;

    public ConnManager(Context context, String dataSvrUrl) {
        super(context, dataSvrUrl);
        responData = new ResponData();
    }

    public String hearJump() {

        responData.setData("{\"timeout\":" + GlobalCfg.timeOut + "}");
        responData.setMsg("获取心跳成功");
        responData.setStatus(200);

        return responData.toString();
    }

}
