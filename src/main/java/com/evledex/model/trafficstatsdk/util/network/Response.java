/*
 * Wraps an Apache HttpClient response and reads its body as a stream, as a UTF-8 string, or as
 * JSON parsed from that string. The JSON readers both go through asString, so each of them reads
 * the body and logs it. I/O failures come out as NetworkException, with the cause kept.
 */
package com.evledex.model.trafficstatsdk.util.network;

import com.evledex.common.DebugLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义http响应类
 */
public class Response {
	
	private static final String TAG = Response.class.getSimpleName();
    
    private final HttpResponse mResponse;

    public Response(HttpResponse res) {
        mResponse = res;
    }

    /**
     * 将HTTP响应作为字节流
     * @return 响应的字节流
     * @throws NetworkException
     */
    public InputStream asStream() throws NetworkException {
        try {
            HttpEntity entity = mResponse.getEntity();
            // With no entity there is no body, so null is returned instead of an exception; the
            // caller reads and closes the returned stream.
            return null == entity ? null : entity.getContent();
        } catch (IllegalStateException ex) {
            // getContent throws IllegalStateException when a non-repeatable entity was already
            // consumed, and both failures are wrapped the same way.
            throw new NetworkException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new NetworkException(ex.getMessage(), ex);
        }
    }
    
    /**
     * 将HTTP响应作为字符串
     * @return 响应的字符串
     * @throws NetworkException
     */
    public String asString() throws NetworkException {
    	
    	String res = null;
    	
    	HttpEntity entity = null;
    	
        try {
        	entity = mResponse.getEntity();
        	// Uses UTF-8 only when the entity declares no charset of its own, and reads the
        	// content stream to its end.
        	res = EntityUtils.toString(entity, "UTF-8");
        	DebugLog.d(TAG, "Response:" + res);
        } catch (IOException ex) {
            throw new NetworkException(ex.getMessage(), ex);
        } finally {
        	// Runs even after a failed read; a NetworkException thrown here replaces any exception
        	// from the read.
        	if (entity != null && !entity.isStreaming()) {
	        	try {
	        		entity.consumeContent();
				} catch (IOException e) {
					throw new NetworkException(e.getMessage(), e);
				}
			}
		}
        return res;
    }
    
    /**
     * 将HTTP响应作为json对象
     * @return 响应的json对象
     * @throws NetworkException
     * @throws JSONException
     */
    public JSONObject asJSONObject() throws NetworkException, JSONException {
        // Parses the whole body as a single JSON object, so a body that is not an object raises
        // JSONException.
        return new JSONObject(asString());
    }
    
    /**
     * 将HTTP响应作为json数组
     * @return 响应的json数组
     * @throws NetworkException
     * @throws JSONException
     */
    public JSONArray asJSONArray() throws NetworkException, JSONException {
        return new JSONArray(asString());
    }
    
    /**
     * 获取HttpResponse对象
     */
    public HttpResponse getHttpResponse(){
    	return mResponse;
    }
    
    /**
     * 获取HTTP响应码
     * @return HTTP响应码
     */
    public int getStatusCode() {
        return mResponse.getStatusLine().getStatusCode();
    }
    
    /**
     * 获取指定头文件的内容
     * @param name	头文件名称
     * @return		头文件内容
     */
    public Header getFirstHeader(String name) {
        return mResponse.getFirstHeader(name);
    }
}
