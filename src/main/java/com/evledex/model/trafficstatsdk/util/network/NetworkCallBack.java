/*
 * Callback for a confirm-or-cancel choice: goSetting runs on confirm and goCancel on cancel.
 */
package com.evledex.model.trafficstatsdk.util.network;

public interface NetworkCallBack {
	
	/**
	 * 确认选项回调
	 */
	public void goSetting();
	
	/**
	 * 取消选项回调
	 */
	public void goCancel();

}
