package test.com.evledex.service;

import android.test.AndroidTestCase;

import com.evledex.common.DebugLog;
import com.evledex.entity.request.ReqHeadEntity;
import com.evledex.service.AsyncExecuting;

import org.json.JSONArray;

public class AsyncExecutingTest extends AndroidTestCase {

    private static final String TAG = AsyncExecutingTest.class.getSimpleName();

    public void testExecute() {
        ReqHeadEntity reqHeadEntity = new ReqHeadEntity();
        reqHeadEntity.setClassName("");
        reqHeadEntity.setMethod("");
        reqHeadEntity.setParam(new JSONArray());
        AsyncExecuting asyncExecuting = new AsyncExecuting(this.getContext(), reqHeadEntity);
        // No assertion follows, so the test passes unless execute() or decoding its result throws;
        // new String decodes with the platform default charset.
        byte[] res = asyncExecuting.execute();
        String data = new String(res);
        DebugLog.d(TAG, data);
    }

}
