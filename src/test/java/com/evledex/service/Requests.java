package com.evledex.service;

import com.evledex.entity.request.ReqHeadEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Runs a request as the service does: through SyncExecuting, by class and method name. */
public class Requests {

    public static int status;

    /** {@code model} is the class below com.evledex.model, e.g. "connmanager.ConnManager". */
    public static JSONObject sync(String model, String method, Object... params) throws Exception {
        ReqHeadEntity req = new ReqHeadEntity();
        req.setClassName("com.evledex.model." + model);
        req.setMethod(method);
        req.setParam(new JSONArray(params));
        SyncExecuting executing = new SyncExecuting(RuntimeEnvironment.getApplication(), req);
        JSONObject body = new JSONObject(new String(executing.execut(), "UTF-8"));
        status = executing.getStatus();
        return body;
    }
}
