/*
 * Checks that ResponData.toString nests a data string holding a JSON array as a real array, not as
 * a quoted string, next to the status.
 */
package com.evledex.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ResponDataTest {

    @Test
    public void arrayDataStaysAnArray() throws Exception {
        ResponData data = new ResponData();
        data.setStatus(200);
        data.setMsg("ok");
        data.setData("[{\"a\":1},2]");
        JSONObject json = new JSONObject(data.toString());
        assertEquals(200, json.getInt("status"));
        assertEquals(1, json.getJSONArray("data").getJSONObject(0).getInt("a"));
    }
}
