/*
 * On a package broadcast, sends the package name from the intent's package: URI and the stored
 * jifenappkey to statServerUrl. The request runs on a new thread because onReceive is called on
 * the main thread.
 */
package com.ellabex.cn.jifen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.config.AppConfig;

/**
 * 积分墙应用安装完成, 上报安装的包名
 */
public final class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String appKey = context.getSharedPreferences("appkey", Context.MODE_PRIVATE).getString("jifenappkey", "");
		// getSchemeSpecificPart of package:com.demo.app is com.demo.app.
		final String url = AppConfig.statServerUrl + "?pkg=" + Uri.encode(intent.getData().getSchemeSpecificPart())
				+ "&appkey=" + Uri.encode(appKey);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdNetwork.get(url);
			}
		}).start();
	}
}
