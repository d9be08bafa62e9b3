/*
 * Builds the SDK's HTTP calls and returns null instead of throwing on any failure. requestAd and
 * sendGetReport assemble query strings from the stored publisher key, space id, ad format and host
 * package. Both go through get, which uses connect to open the URL and reads a 200 answer as UTF-8
 * text. requestAd copies each JSON key onto the Ad field of the same name by reflection, so a new
 * field in Ad is filled without changes here. md5 names cached files, and getMissingPermissions
 * compares PERMISSIONS with the host manifest.
 */
package com.ellabex.cn.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 广告请求、展示和点击上报
 */
public final class AdNetwork {

	/** sdk自身调用需要的权限 */
	private static final String[] PERMISSIONS = { "android.permission.INTERNET",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES" };

	/**
	 * 请求广告; 应答是一个JSON对象, 键为Ad的字段名. 无广告或任何失败返回null
	 */
	public static Ad requestAd(String url, Context context, int adFormat, String spaceId) {
		// With no stored key an empty value is sent, as the banner test's
		// "/ad?appkey=&spaceid=..." shows.
		String appKey = context.getSharedPreferences("appkey", Context.MODE_PRIVATE).getString("appkey", "");
		// encode maps null to an empty value and percent-encodes the rest, e.g. "pub 9" is sent as
		// pub%209.
		String body = get(url + "?appkey=" + encode(appKey) + "&spaceid=" + encode(spaceId) + "&adformat=" + adFormat
				+ "&pkg=" + encode(context.getPackageName()));
		try {
			// A null body from get makes this constructor throw, as an empty or truncated body
			// does, so every failed answer reaches the catch and gives null.
			JSONObject json = new JSONObject(body);
			Ad ad = new Ad();
			// JSON keys with no matching field are ignored, and fields with no key keep their
			// default value.
			for (Field field : Ad.class.getDeclaredFields()) {
				if (!json.has(field.getName())) {
					continue;
				}
				// Only int fields are read as numbers; every other field is set from getString, so
				// a field of another type makes set throw and the whole ad becomes null.
				if (field.getType() == int.class) {
					field.setInt(ad, json.getInt(field.getName()));
				} else {
					field.set(ad, json.getString(field.getName()));
				}
			}
			return ad;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 上报展示或点击; url 以 "?" 结尾
	 */
	public static void sendGetReport(String url, int id, String icon, int adFormat, String appKey, Context context) {
		get(url + "id=" + id + "&icon=" + encode(icon) + "&adformat=" + adFormat + "&appkey=" + encode(appKey)
				+ "&pkg=" + encode(context.getPackageName()));
	}

	/**
	 * GET请求, 返回200应答的内容, 否则null
	 */
	public static String get(String url) {
		// Returns null both when connect sees a non-200 code and on any IO error while reading.
		try {
			HttpURLConnection conn = connect(url);
			if (conn == null) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 打开url, 应答不是200时返回null
	 */
	public static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// getResponseCode sends the request, so the 10 second timeouts above must be set before
		// it.
		return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn : null;
	}

	/**
	 * Returns the lowercase 32-character hex of the UTF-8 bytes; null text throws inside the try
	 * and gives null.
	 */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// b & 0xff keeps negative bytes as two hex digits instead of a sign-extended
				// value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 宿主AndroidManifest.xml缺少的权限, 以空格分隔; 都有时为空
	 */
	public static StringBuilder getMissingPermissions(Context context) {
		StringBuilder missing = new StringBuilder();
		String[] requested = null;
		try {
			requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If the package info can't be read, requested stays null and all three permissions are
		// reported; each name is followed by a space, so a non-empty result ends with one.
		for (String permission : PERMISSIONS) {
			if (requested == null || !Arrays.asList(requested).contains(permission)) {
				missing.append(permission).append(' ');
			}
		}
		return missing;
	}

	private static String encode(String value) {
		return value == null ? "" : Uri.encode(value);
	}
}
