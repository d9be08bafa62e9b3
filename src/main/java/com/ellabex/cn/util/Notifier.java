/*
 * Stores the point balance in the "jifen" preferences and, after each change, passes the delta
 * rather than the new total to the static JifenTracker shared by all instances.
 */
package com.ellabex.cn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellabex.cn.tracker.JifenTracker;

/**
 * 保存积分, 每次变化通知监听器
 */
public final class Notifier {

	public static JifenTracker listeners = new JifenTracker();

	private SharedPreferences sp;

	public Notifier(Context context) {
		sp = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);
	}

	public int getPoints() {
		return sp.getInt("points", 0);
	}

	public void addPoints(int points) {
		// Example: with 30 stored, addPoints(50) stores 80 and reports 50.
		sp.edit().putInt("points", getPoints() + points).commit();
		listeners.addPoints(points);
	}

	public void subPoints(int points) {
		// No lower bound is applied: subtracting more than the balance stores a negative total.
		sp.edit().putInt("points", getPoints() - points).commit();
		listeners.subPoints(points);
	}
}
