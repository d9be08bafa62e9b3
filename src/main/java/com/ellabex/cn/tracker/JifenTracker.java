/*
 * Forwards point changes to the host listener, and can be called before one is set. Changes made
 * before setListener are not replayed.
 */
package com.ellabex.cn.tracker;

import com.ellabex.cn.adview.JifenListener;

/**
 * 把积分变化交给宿主的监听器
 */
public final class JifenTracker implements JifenListener {

	private JifenListener listener;

	public void setListener(JifenListener listener) {
		this.listener = listener;
	}

	@Override
	public void addPoints(int points) {
		if (listener != null) {
			listener.addPoints(points);
		}
	}

	@Override
	public void subPoints(int points) {
		if (listener != null) {
			listener.subPoints(points);
		}
	}
}
