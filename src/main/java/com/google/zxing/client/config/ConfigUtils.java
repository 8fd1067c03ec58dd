/*
 * Fixed barcode-scanner settings held as compile-time constants, plus integer codes named after
 * scan steps such as decode, quit and restart_preview.
 */
package com.google.zxing.client.config;

public class ConfigUtils {
	public static final boolean DISABLE_CONTINUOUS_FOCUS = true;
	public static final boolean DISABLE_EXPOSURE = true;
	public static final boolean DISABLE_METERING = true;
	public static final boolean DISABLE_BARCODE_SCENE_MODE = true;
	public static final boolean AUTO_FOCUS = true;
	public static final boolean DISABLE_AUTO_ORIENTATION = true;
	public static final String FRONT_LIGHT_MODE = "OFF";
	public static final int VERSION_CODES_HONEYCOMB = 11;
	public static final boolean INVERT_SCAN = false;
	
	
	/**
	 * Each code has a distinct value so the steps can be told apart; keep new codes unique.
	 */
	public static final int decode = 272;
	public static final int quit = 288;
	public static final int decode_succeeded = 512;
	public static final int decode_failed = 768;
	public static final int restart_preview = 1280;
	public static final int return_scan_result = 1024;
}
