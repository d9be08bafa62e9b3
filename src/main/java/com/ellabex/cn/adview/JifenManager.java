/*
 * Entry point for the points wall. Both constructors store spaceId under "jifenappkey" and warn
 * about missing permissions. showOffer registers a package-added receiver once, then opens
 * JFQActivity. Point queries and changes are delegated to Notifier. The receiver and the listener
 * are static, so all managers in the process share them.
 */
package com.ellabex.cn.adview;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.util.Notifier;
import com.ellabex.cn.jifen.activity.JFQActivity;
import com.ellabex.cn.jifen.receiver.InstallReceiver;

public class JifenManager {

	private Context context;
	private Notifier pointsStore;
	/**
	 * One receiver for every manager: created and registered by the first showOffer, cleared by
	 * unRegisterNotify.
	 */
	private static InstallReceiver installReceiver;
	private String spaceId;

	public JifenManager(Context context, String spaceId) {
		this.context = context;
		pointsStore = new Notifier(context);
		this.spaceId = spaceId;
		// The explicit id is saved as given, even if empty.
		saveAppKey(this.context);
	}

	public JifenManager(Context context) {
		this.context = context;
		pointsStore = new Notifier(context);
		this.spaceId = readSpaceId(this.context);
		// An empty id saves nothing and skips the permission check.
		if (!spaceId.equals("")) {

			saveAppKey(this.context);
		} else {
			Log.e("EXAMPLE SDKdemo_1.0.2", "请在AndroidMainfest.xml设置" + "JIFEN_SPACEID");
		}
	}

	// saves the space id and checks the required permissions.
	
	private void saveAppKey(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("appkey", Context.MODE_PRIVATE);
		sharedPref.edit().putString("jifenappkey", this.spaceId).commit();

		StringBuilder error;
		// Here missing permissions only produce a toast; nothing is blocked, unlike the ad views.
		if (((error = AdNetwork.getMissingPermissions(context)) != null) && !error.toString().equals("")) {
			Toast.makeText(context, "请添加以下权限：" + error.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 激活积分墙界面
	 */
	public void showOffer() {
		// A null context returns without opening anything.
		if (context == null)
			return;
		// Registration happens only while the static field is null, so a second manager reuses the
		// first one's receiver.
		if (installReceiver == null) {
			installReceiver = new InstallReceiver();
			registerInstallReceiver();
		}
		Intent intent = new Intent();
		intent.setClass(context, JFQActivity.class);
		context.startActivity(intent);

	}

	/**
	 * 查询积分
	 */
	public int selectPoints() {
		// Every points call goes to Notifier, which holds the stored total.
		return pointsStore.getPoints();
	}

	/**
	 * 加积分
	 */
	public void addPoints(int pointsTotal) {
		pointsStore.addPoints(pointsTotal);
	}

	/**
	 * 减积分
	 */
	public void subPoints(int pointsTotal) {
		pointsStore.subPoints(pointsTotal);
	}

	/**
	 * 注册广播接收程序
	 */
	public void registerInstallReceiver() {
		try {
			// Package broadcasts carry package: URI data, so without the "package" scheme the
			// filter would match none of them; registration errors are ignored.
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addDataScheme("package");
			context.registerReceiver(installReceiver, intentFilter);
		} catch (Exception ex) {

		}
	}

	/**
	 * 卸载广播接收程序
	 */
	public void unRegisterNotify() {
		if (installReceiver != null) {
			// Unregisters through this manager's context; the field is cleared in every case, so
			// the next showOffer registers again.
			context.unregisterReceiver(installReceiver);
		}
		installReceiver = null;
	}

	/**
	 * 设置监听器
	 */
	public void setListener(JifenListener listener) {

		// Notifier.listeners is static, so the last listener set by any manager receives the
		// callbacks.
		Notifier.listeners.setListener(listener);

	}
	
	 /**
	   * Reads the JIFEN_SPACEID meta-data set in the AndroidManifest.xml.
	   */
	  private static String readSpaceId(Context context) {
	    // Returns the JIFEN_SPACEID value's toString, or "" when the bundle, the key or the
	    // package is missing.
	    String data = "";
	    String packageName = context.getPackageName();

	    PackageManager pm = context.getPackageManager();
	    try {
	      ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
	      Bundle aBundle = ai.metaData;
	      if (aBundle != null) {
	        Object appKeyObject = aBundle.get("JIFEN_SPACEID");
	        if (appKeyObject != null) {
	          data = appKeyObject.toString();
	        }
	      }
	    } catch (PackageManager.NameNotFoundException e) {
	      Log.i("SDK", "Could not read  meta-data from AndroidManifest.xml.");
	    }
	    return data;
	  }

}
