/*
 * Hosts the points-wall page built by WebViewManager and calls its JFQ bridge's release before the
 * activity is torn down.
 */
package com.ellabex.cn.jifen.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 积分墙界面
 */
public class JFQActivity extends Activity {

	private WebViewManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = new WebViewManager(this);
		setContentView(manager.webView);
	}

	@Override
	protected void onDestroy() {
		manager.jsBridge.release();
		super.onDestroy();
	}
}
