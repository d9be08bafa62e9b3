/*
 * Maps event-name strings to BannerListener callbacks. Events sent before setListener, and names
 * not in the switch, are dropped without notice.
 */
package com.ellabex.cn.tracker;

import com.ellabex.cn.adview.BannerListener;

/**
 * 把横幅广告的事件交给宿主的监听器
 */
public final class BannerTracker {

	private BannerListener listener;

	public void setListener(BannerListener listener) {
		this.listener = listener;
	}

	/**
	 * 调用事件名对应的监听方法
	 */
	public void dispatch(String event) {
		if (listener == null) {
			return;
		}
		switch (event) {
			case "onRequestAd": listener.onRequestAd(); break;
			case "onRequestAdFailed": listener.onRequestAdFailed(); break;
			case "onImpressionAd": listener.onImpressionAd(); break;
			case "onImpressionFailed": listener.onImpressionFailed(); break;
			case "onClickAd": listener.onClickAd(); break;
			default: break;
		}
	}
}
