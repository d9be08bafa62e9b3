/*
 * Builds the points-wall WebView with JavaScript on and a JFQ object exposed to the page as "JFQ",
 * then loads adWebUrl with the stored jifenappkey. A progress dialog is shown at once and stays
 * until dismissProgress is called. close finishes the owning activity.
 */
package com.ellabex.cn.jifen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.ellabex.cn.adview.JFQ;
import com.ellabex.cn.config.AppConfig;

/**
 * 积分墙网页: WebView 加载 adWebUrl, 页面脚本通过 JFQ 调用sdk
 */
public final class WebViewManager {

	public WebView webView;

	public JFQ jsBridge;

	private Activity activity;

	private ProgressDialog progress;

	public WebViewManager(Activity activity) {
		this.activity = activity;
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		jsBridge = new JFQ(activity, this);
		// Registered before loadUrl, because an added interface only becomes visible to pages
		// loaded after the call.
		webView.addJavascriptInterface(jsBridge, "JFQ");
		String appKey = activity.getSharedPreferences("appkey", Context.MODE_PRIVATE).getString("jifenappkey", "");
		webView.loadUrl(AppConfig.adWebUrl + "?appkey=" + Uri.encode(appKey));
		progress = ProgressDialog.show(activity, null, "加载中…");
	}

	/**
	 * 页面加载完成, 去掉加载提示
	 */
	public void dismissProgress() {
		progress.dismiss();
	}

	/**
	 * 关闭积分墙
	 */
	public void close() {
		activity.finish();
	}
}
