/*
 * Exposes an object to a WebView's JavaScript so the hosted page can check, open, download and
 * install apps, and control the screen. App-related calls go to an AppInstaller built around the
 * same WebViewManager. UI work is posted with runOnUiThread, and toasts go through a two-thread
 * scheduler. finish, reload and back cast context to Activity. release stops the installer and the
 * scheduler.
 */
package com.ellabex.cn.adview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.ellabex.cn.util.ImmediateTask;
import com.ellabex.cn.jifen.activity.WebViewManager;
import com.ellabex.cn.service.AppInstaller;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JFQ {

  private Context context;
  
  /**
   * Owned by this instance and shut down in release; scheduling after release is rejected by the
   * executor.
   */
  private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

  WebViewManager host;
  
  private AppInstaller appInstaller;

  /**
   * JsBridge
   */
  public JFQ(Context context, WebViewManager host) {
    this.context = context;
    this.host = host;

    appInstaller = new AppInstaller(this.context, host);
  }

  @JavascriptInterface
  public boolean isInstalled(String packageName) {
    return appInstaller.isInstalled(packageName);
  }

  @JavascriptInterface
  public boolean openApp(String packageName) {
    return appInstaller.openApp(packageName);
  }

  @JavascriptInterface
  public void install(String packageName, String url) {
    appInstaller.install(packageName, url);
  }

  @JavascriptInterface
  public int download(String packageName, String url) {
    return appInstaller.download(packageName, url);
  }
  
  @JavascriptInterface
  public boolean sendApiLog(String logInfo) {
    // Always returns true and does not use logInfo.
    return true;
  }

  @JavascriptInterface
  public void finish() {
	// For a non-Activity context the ClassCastException is swallowed and nothing happens.
	try{

		Activity activity = (Activity)this.context;
		activity.finish();
	}catch(Exception ex){}
  }

  public void release() {

    if (appInstaller != null) {
      appInstaller.release();
    }
    scheduler.shutdown();
  }

  @JavascriptInterface
  public void reload() {
   // No catch here, so a non-Activity context throws back into the JavaScript call.
   Activity activity = (Activity)this.context;
   activity.runOnUiThread(new ViewCloseRunnable(this));
  }

  @JavascriptInterface
  public void setNet() {
		Intent intent = null;
		// Levels above GINGERBREAD_MR1 (API 10) use the settings action; older ones open the
		// settings component directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_VIEW);
		}
		context.startActivity(intent);
  }

  @JavascriptInterface
  public void back() {
	  Activity activity = (Activity)this.context;
	  // Bridge methods are not called on the UI thread, so the WebView work is posted through
	  // runOnUiThread.
	  activity.runOnUiThread(new GoBackRunnable(this));
  }
  
  public void goBack() {
    try {
      // Calls the page's own goBack function; any exception, such as a null webView, is ignored.
      host.webView.loadUrl("javascript:goBack()");
    } catch (Exception ex) {
    }
  }

  @JavascriptInterface
  public String selectOneAppProgress(String packageName, String url) {
    // Only packageName is passed on; url is ignored.
    return appInstaller.selectOneAppProgress(packageName);
  }
  
  @JavascriptInterface
  public void proToast(String message, int duration) {
	  // Runs at once on the pool; duration is not passed to ImmediateTask.
	  scheduler.schedule(new ImmediateTask(context, message), 0, TimeUnit.SECONDS);
  }
  
  @JavascriptInterface
  public void removeLoading() {
	  host.dismissProgress();
  }
}
