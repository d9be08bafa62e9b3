/*
 * Backs the points wall's app actions: it checks and launches installed packages, downloads apks
 * one at a time on a single worker thread and hands finished files to the system installer. The
 * downloads map holds a one-element progress array per package, which ImageDownloader.download
 * writes and download and selectOneAppProgress read. A repeated download call therefore only
 * reports progress. An entry stays at 100 after success and is removed on failure, so the package
 * can be tried again. release stops the worker.
 */
package com.ellabex.cn.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ellabex.cn.image.ImageDownloader;
import com.ellabex.cn.jifen.activity.WebViewManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 积分墙的应用下载、安装和打开
 */
public final class AppInstaller {

	private Context context;

	/**
	 * With one thread, a second package's download waits until the first finishes.
	 */
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	/** 包名 -> 下载进度(百分比) */
	private Map<String, int[]> downloads = new ConcurrentHashMap<String, int[]>();

	public AppInstaller(Context context, WebViewManager host) {
		this.context = context;
	}

	public boolean isInstalled(String packageName) {
		try {
			// Flag 0 only asks whether the package exists.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean openApp(String packageName) {
		// null when the package has no launcher activity or isn't installed.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * 开始下载, 已在下载时返回其进度
	 */
	public int download(final String packageName, final String url) {
		int[] progress = downloads.get(packageName);
		if (progress == null) {
			final int[] started = new int[1];
			// The entry is added before the task is queued, so a repeat call returns progress
			// instead of starting again; e.g. a call during a half-done download returns 50, and
			// one after success returns 100.
			downloads.put(packageName, started);
			worker.execute(new Runnable() {
				@Override
				public void run() {
					if (!ImageDownloader.download(url, apkFile(packageName), started)) {
						// Dropping the entry lets the next call start a new download.
						downloads.remove(packageName);
					}
				}
			});
			return 0;
		}
		return progress[0];
	}

	public String selectOneAppProgress(String packageName) {
		int[] progress = downloads.get(packageName);
		// Returned as text for the page; an unknown package gives "0".
		return String.valueOf(progress == null ? 0 : progress[0]);
	}

	/**
	 * 打开系统安装界面安装已下载的应用
	 */
	public void install(String packageName, String url) {
		File file = apkFile(packageName);
		// Does nothing until the apk has been downloaded.
		if (file.exists()) {
			openInstaller(context, file);
		}
	}

	public void release() {
		// The running download is interrupted and queued ones never start.
		worker.shutdownNow();
	}

	/**
	 * AdService names its file from app_name with the same scheme.
	 */
	static File apkFile(String name) {
		return new File(ImageDownloader.imageDir + name + ".apk");
	}

	static void openInstaller(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the context may not be an Activity; AdService passes itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
