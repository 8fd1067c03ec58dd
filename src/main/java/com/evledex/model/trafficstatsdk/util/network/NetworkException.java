/*
 * Checked exception that carries the message and cause of a failed HttpClient request.
 */
package com.evledex.model.trafficstatsdk.util.network;

/**
 * A failed HTTP exchange.
 */
public class NetworkException extends Exception {

	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
