/*
 * Endpoints are plain static fields read at each call, so a change applies to all later requests.
 * ExampleHost points them all at one local server this way.
 */
package com.ellabex.cn.config;

/**
 * 服务器地址; Manager.setTest 切换到测试服务器, 宿主也可直接改写
 */
public final class AppConfig {

	public static String adServerUrl = "http://ga.a.ellabex.example:90";

	public static String statServerUrl = "http://gs.a.ellabex.example:90";

	public static String sdkServerUrl = "http://s.r.ellabex.example:90";

	public static String configServerUrl = "http://c.r.ellabex.example:90";

	public static String adWebUrl = "http://gaw.a.ellabex.example:90";

	public static String analyticsUrl = "http://al.a.ellabex.example:90";

	/** 为 true 时插屏广告使用 logo3.png */
	public static boolean debugFlag = false;
}
