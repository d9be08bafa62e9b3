/*
 * Keeps a clicked flag and the last clicked ad id in the "click" preferences: record clears the
 * flag for a new ad and markClicked sets it together with the id. commit writes synchronously
 * before returning.
 */
package com.ellabex.cn.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录广告是否被点击
 */
public final class ClickRecorder {

	private SharedPreferences sp;

	public ClickRecorder(Context context) {
		sp = context.getSharedPreferences("click", Context.MODE_PRIVATE);
	}

	/**
	 * 请求新广告: 清除点击标志
	 */
	public void record() {
		sp.edit().putBoolean("clicked", false).commit();
	}

	/**
	 * 修改是否点击广告的标志
	 */
	public void markClicked(int id) {
		sp.edit().putBoolean("clicked", true).putInt("id", id).commit();
	}
}
