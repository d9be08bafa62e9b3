/*
 * Shows its message as a short Toast from any thread: off the main thread it reposts itself to the
 * main looper and runs again there.
 */
package com.ellabex.cn.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在主线程显示一条Toast
 */
public final class ImmediateTask implements Runnable {

	private Context context;
	private String message;

	public ImmediateTask(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public final void run() {
		// myLooper is null on a plain thread, which also takes the repost branch.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(this);
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
