/*
 * Runs ReflectHandler.handle() from instrumentation tests, once for an AppManager method and 1000
 * times for a MemManager method, logging each returned string. Neither test asserts anything:
 * every checked exception handle() declares is caught and only its message is logged. A test
 * therefore fails only on an unchecked exception or error.
 */
package test.com.evledex.service;

import android.test.AndroidTestCase;

import com.evledex.common.DebugLog;
import com.evledex.service.ReflectHandler;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class ReflectHandlerTest extends AndroidTestCase {

    private static final String TAG = ReflectHandlerTest.class.getSimpleName();

    public void testHandleModel() {
        // The second argument is empty here, and the parameters ['1'] go in as a string, not a
        // JSONArray.
        ReflectHandler reflectHandler = new ReflectHandler(this.getContext().getApplicationContext(), "",
                "com.evledex.model.appmanager.AppManager", "getAppList", "['1']", "");
        try {
            String data = reflectHandler.handle();
            DebugLog.d(TAG, data);
        } catch (MalformedURLException e) {
            DebugLog.d(TAG, e.getMessage());
        } catch (JSONException e) {
            DebugLog.d(TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            DebugLog.d(TAG, e.getMessage());
        } catch (NoSuchMethodException e) {
            DebugLog.d(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            DebugLog.d(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            DebugLog.d(TAG, e.getMessage());
        } catch (InstantiationException e) {
            DebugLog.d(TAG, e.getMessage());
        }
    }

    /**
     * Builds a new ReflectHandler for each of the 1000 calls, so the measured time covers
     * construction and handle() together.
     */
    public void testHandleJar() {
        long start = System.currentTimeMillis();
        for (int i = 0; i < 1000; i++) {
            ReflectHandler reflectHandler = new ReflectHandler(this.getContext().getApplicationContext(), "com.jar",
                    "com.evledex.model.memmanager.MemManager", "currentMem", "[]", "");
            try {
                // A caught exception only logs and the loop continues, so all 1000 iterations
                // always run.
                String data = reflectHandler.handle();
                DebugLog.d(TAG, data);
            } catch (MalformedURLException e) {
                DebugLog.d(TAG, e.getMessage());
            } catch (JSONException e) {
                DebugLog.d(TAG, e.getMessage());
            } catch (ClassNotFoundException e) {
                DebugLog.d(TAG, e.getMessage());
            } catch (NoSuchMethodException e) {
                DebugLog.d(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                DebugLog.d(TAG, e.getMessage());
            } catch (InvocationTargetException e) {
                DebugLog.d(TAG, e.getMessage());
            } catch (InstantiationException e) {
                DebugLog.d(TAG, e.getMessage());
            }
        }
        // Logs elapsed wall-clock milliseconds for the whole loop, logging included; for example,
        // 2500 ms means 2.5 ms per iteration.
        DebugLog.d(TAG, "ddddddddddddd:" + ( System.currentTimeMillis() - start));
    }
}
