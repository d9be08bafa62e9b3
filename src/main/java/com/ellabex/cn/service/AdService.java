/*
 * Started service that downloads an apk from the downloadurl extra to imageDir/<app_name>.apk on
 * its own thread and opens the system installer on success. It stops with its own startId, so a
 * later start that is still running is not cut short.
 */
package com.ellabex.cn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellabex.cn.image.ImageDownloader;

import java.io.File;

/**
 * 下载广告的应用, 完成后打开系统安装界面
 */
public class AdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("downloadurl");
		final File file = AppInstaller.apkFile(intent.getStringExtra("app_name"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (ImageDownloader.download(url, file, null)) {
					AppInstaller.openInstaller(AdService.this, file);
				}
				stopSelf(startId);
			}
		}).start();
		// Not restarted after the process is killed, so a lost download is not resumed.
		return START_NOT_STICKY;
	}
}
