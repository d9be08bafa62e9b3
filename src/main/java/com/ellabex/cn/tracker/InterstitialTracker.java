/*
 * Maps event-name strings to InterstitalListener callbacks, covering onAdReady and onDismissed
 * beyond the banner set. The one-argument form passes false, so onAdReady sent through it always
 * reports not ready; a loaded ad must use the two-argument form. Events sent before setListener
 * are dropped.
 */
package com.ellabex.cn.tracker;

import com.ellabex.cn.adview.InterstitalListener;

/**
 * 把插屏广告的事件交给宿主的监听器
 */
public final class InterstitialTracker {

	private InterstitalListener listener;

	public void setListener(InterstitalListener listener) {
		this.listener = listener;
	}

	public void dispatchEvent(String event) {
		dispatchEvent(event, false);
	}

	/**
	 * 调用事件名对应的监听方法, ready 只给 onAdReady
	 */
	public void dispatchEvent(String event, boolean ready) {
		if (listener == null) {
			return;
		}
		switch (event) {
			case "onRequestAd": listener.onRequestAd(); break;
			case "onRequestAdFailed": listener.onRequestAdFailed(); break;
			case "onImpressionAd": listener.onImpressionAd(); break;
			case "onImpressionFailed": listener.onImpressionFailed(); break;
			case "onAdReady": listener.onAdReady(ready); break;
			case "onClickAd": listener.onClickAd(); break;
			case "onDismissed": listener.onDismissed(); break;
			default: break;
		}
	}
}
