/*
 * Runnable that sends the interstitial impression report with adformat 2 to sdkServerUrl, passing
 * the space id in the appkey parameter. run blocks on the network, so it belongs on a background
 * thread.
 */
package com.ellabex.cn.ad;

import android.content.Context;

import com.ellabex.cn.config.AppConfig;

/**
 * 插屏广告展示上报
 */
public final class ReportTask implements Runnable {

	private int id;
	private String icon;
	private String spaceId;
	private Context context;

	public ReportTask(int id, String icon, String spaceId, Context context) {
		this.id = id;
		this.icon = icon;
		this.spaceId = spaceId;
		this.context = context;
	}

	@Override
	public final void run() {
		AdNetwork.sendGetReport(AppConfig.sdkServerUrl + "?", id, icon, 2, spaceId, context);
	}
}
