package com.evledex.constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the running client.
 */
public class GlobalCfg {

	/** Loopback TCP port the request service listens on (0: any free port). */
	public static int port = 12580;
	/** Where the client asks for its newest version. */
	public static String updateUrl = "http://xxxxxxxzx";
	/** Heartbeat and socket read timeout, in seconds. */
	public static int timeOut = 60;
	/** How long a queued task stays valid, in milliseconds. */
	public static long taskValidTime = 24 * 60 * 60 * 1000L;
	/** Task id to the time stamp at which its crontab last fired. */
	public static Map<Integer, Long> history = new ConcurrentHashMap<Integer, Long>();
}
