/*
 * Runs on its own thread after an interstitial click opens the ad's URL, and sends one click
 * report to the config server.
 */
package com.ellabex.cn.click;

import android.content.Context;

import com.ellabex.cn.ad.Ad;
import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.config.AppConfig;

/**
 * 广告点击通知 点击广告,打开网页,客户端处理
 *
 */
final class InterstitialUrlClickReporter implements Runnable
{

	/** InterstitialClickListener */
	private InterstitialClickListener handler;

	/**
	 * 构造函数
	 */
	InterstitialUrlClickReporter(InterstitialClickListener handler)
	{
		this.handler = handler;
	}

	/**
	 * 向远程服务上报用于记录 广告点击通知
	 */
	@Override
	public final void run()
	{
		try
		{
			// The listener's fields are read when the thread runs, not when this reporter was
			// built.
			Ad adData = handler.adData;
			Context context = handler.context;
			String appKey = handler.appKey;
			// The request base is AppConfig.configServerUrl plus "?". It is passed with the ad id,
			// icon, adFormat (2 for interstitials) and appKey, and any exception is printed and
			// dropped.
			String urlRequest = AppConfig.configServerUrl + "?";
			AdNetwork.sendGetReport(urlRequest, adData.getId(),
					adData.getIcon(), handler.adFormat, appKey,
					context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
