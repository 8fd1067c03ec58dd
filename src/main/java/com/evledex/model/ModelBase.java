/*
 * Keeps the Android context for subclasses and builds error answers in the same JSON shape that
 * ResponData produces.
 */
package com.evledex.model;

import android.content.Context;

/**
 * Base of every model class. ReflectHandler builds a model through its (Context, String)
 * constructor and calls the requested method on it.
 */
public class ModelBase {

	/**
	 * The simple name of the concrete subclass, for example "AppManager", used as a log tag.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected Context context;

	public ModelBase(Context context) {
		this.context = context;
	}

	/**
	 * The data server URL is accepted but not stored.
	 */
	public ModelBase(Context context, String dataSvrUrl) {
		this(context);
	}

	/**
	 * A response with only a status and a message.
	 */
	protected String getModelError(int status, String msg) {
		ResponData responData = new ResponData();
		responData.setStatus(status);
		responData.setMsg(msg);
		return responData.toString();
	}
}
