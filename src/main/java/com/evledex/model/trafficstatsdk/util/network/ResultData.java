/*
 * Serializable holder that pairs a status code with its data string.
 */
package com.evledex.model.trafficstatsdk.util.network;

import java.io.Serializable;

public class ResultData implements Serializable {
	public int statusCode;
	public String data;
}
