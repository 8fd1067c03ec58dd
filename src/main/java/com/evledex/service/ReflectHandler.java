/*
 * Calls a named public method on a class chosen at run time, taken from the app's own class path
 * or from a plugin jar, and returns the result as a string. The target class must have a public
 * constructor that takes a Context and a String. Each handle call builds a fresh instance with the
 * stored context and dataServ, then invokes the method with arguments taken from the JSON array.
 */
package com.evledex.service;

import android.content.Context;

import com.evledex.common.DebugLog;
import com.evledex.constants.Constants;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;

public class ReflectHandler {

	private static final String TAG = ReflectHandler.class.getSimpleName();
	private Context context;
	private String className;
	private String method;
	private JSONArray params;
	private String jarName = null; //插件jar文件名
	private String dataServ = null;

	public ReflectHandler(Context context, String className, String method,
			String params) {
		this.context = context;
		this.className = className;
		this.method = method;
		this.params = generateJSONArray(params);
	}

	public ReflectHandler(Context context, String jarName, String className,
			String method, String params, String dataServ) {
		this.context = context;
		this.className = className;
		this.method = method;
		this.params = generateJSONArray(params);
		this.jarName = jarName;
		this.dataServ = dataServ;
	}

	public ReflectHandler(Context context, String jarName, String className,
			String method, JSONArray params, String dataServ) {
		this.context = context;
		this.className = className;
		this.method = method;
		this.params = params;
		this.jarName = jarName;
		this.dataServ = dataServ;
	}
	
	/**
	 * Turns malformed JSON into an empty array, which handle treats as a call with no arguments.
	 */
	private JSONArray generateJSONArray(String jsonStr){
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonStr);
		} catch (JSONException e) {
		    jsonArray = new JSONArray();
			e.printStackTrace();
		}
		return jsonArray;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public JSONArray getParams() {
		return params;
	}

	public void setParams(JSONArray params) {
		this.params = params;
	}

	public String getJarName() {
		return jarName;
	}

	public void setJarName(String jarName) {
		this.jarName = jarName;
	}

	public String getDataServ() {
		return dataServ;
	}

	public void setDataServ(String dataServ) {
		this.dataServ = dataServ;
	}

	public String handle() throws JSONException, ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, InstantiationException,
			MalformedURLException {
		String result;
		Class<?> reqClass = null;
		Class<?>[] paraTypes = null;
		Object[] params = null;

		// A name counts as a plugin jar only if ".jar" appears after its first character:
		// "stats.jar" loads from the plugin directory, while null, "stats" or ".jar" fall back to
		// Class.forName.
		if (jarName == null || jarName.lastIndexOf(".jar") <= 0) {
			reqClass = Class.forName(getClassName());
		} else {
			File jar = new File(Constants.PLUGINDIR + jarName);
			// Loads the jar from the plugin directory, writes optimized output to that same
			// directory, and delegates to this class's loader for shared types such as Context.
			DexClassLoader dexClassLoader = new DexClassLoader(
					jar.getAbsolutePath(), Constants.PLUGINDIR, null,
					getClass().getClassLoader());
			reqClass = dexClassLoader.loadClass(className);
		}

		DebugLog.d(TAG, "current reflect class:" + getClassName() + "===method:"
				+ getMethod(), false);

		if (getParams() != null) {
			JSONArray paramlist = getParams();
			// With an empty array both arrays stay null, so the no-argument branch below is taken.
			if (paramlist.length() > 0) {
				paraTypes = new Class<?>[paramlist.length()];
				params = new Object[paramlist.length()];
			}

			for (int i = 0; i < paramlist.length(); i++) {
				// Signature types come from each value's runtime class, so the target must declare
				// matching types. For example, [5, "on"] looks up (int, String), while a JSON
				// decimal is Double and a large integer is Long, and neither of those is unboxed.
				paraTypes[i] = paramlist.get(i).getClass();
				params[i] = paramlist.get(i);
				if (paraTypes[i].equals(Integer.class)) {
					paraTypes[i] = int.class;
				}
			}
		}

		if (paraTypes != null) {
			Method method = reqClass.getMethod(getMethod(), paraTypes);
			Constructor<?> cons = reqClass
					.getConstructor(new Class<?>[] { Context.class, String.class });
			result = method.invoke(cons.newInstance(context, dataServ),
					params).toString();
		} else {
			Method method = reqClass.getMethod(getMethod());
			Constructor<?> cons = reqClass
					.getConstructor(new Class<?>[] { Context.class, String.class });
			result = method.invoke(cons.newInstance(context, dataServ))
					.toString();
		}

		return result;
	}
}
