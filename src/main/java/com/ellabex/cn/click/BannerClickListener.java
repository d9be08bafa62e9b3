/*
 * Handles a click on a banner ad. It sends "onClickAd" to the view's tracker, marks the ad id as
 * clicked, and then picks an action from the ad type: 1 opens the click URL, 2 dials the phone, 3
 * writes an SMS, 4 writes an email, and 5 starts a download through AdService. Once an action has
 * started, a matching reporter Runnable runs on a new thread. That reporter reads this listener's
 * package-visible adData, context, appKey and adFormat fields, so the constructor must set them
 * before onClick runs. An exception inside a branch ends the branch early, so an action that fails
 * to start is never reported.
 */
package com.ellabex.cn.click;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.ellabex.cn.ad.Ad;
import com.ellabex.cn.adview.BannerAdView;
import com.ellabex.cn.tracker.BannerTracker;
import com.ellabex.cn.service.AdService;
import com.ellabex.cn.record.ClickRecorder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 点击广告监听
 *
 */
public final class BannerClickListener implements OnClickListener {

	/** 广告数据 */
    Ad adData = null;
    /** 上下文Context */
    Context context = null;
    /** 点击广告后sdk内部使用的监听器 */
    private BannerTracker tracker;
    /** 广告形式 */
    int adFormat;
    /** AppKey */
    String appKey = "";

    /**
     * 构造函数
     * 
     * @param adData 广告数据对象
     * @param context 上下文对象
     * @param adView 广告控件
     */
    public BannerClickListener(Ad adData, Context context, BannerAdView adView) {
        // adView is only used here, to take its tracker, and is not kept. appKey is read from the
        // private "appkey" preferences file under "banappkey", with an empty-string default when
        // nothing is stored.
        this.adData = adData;
        this.context = context;
        tracker = adView.listenerDispatcher;
        SharedPreferences sp = context.getSharedPreferences("appkey", Context.MODE_PRIVATE);
        appKey = sp.getString("banappkey", "");
        // 横幅广告
        adFormat = 1;
    }

    /**
	 * 点击响应事件
	 * 
	 * @param v 广告控件所在的view
	 */
    public final void onClick(View v) {
        // The type is read once. Any value outside 1 to 5 falls to default, so the click still
        // reaches the tracker and is marked, but nothing else happens.
        int adType = adData.getAdType();
		// 调用广告视图的sdk内部监听
		tracker.dispatch("onClickAd");
		// 修改是否点击广告的标志
		ClickRecorder r = new ClickRecorder(context);
		// The click is recorded before the switch, so it stays marked even when the chosen action
		// later throws.
		r.markClicked(adData.getId());
		switch (adType) {
			case 1:
				// 打开网页,客户端处理
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// If no activity can handle the intent, startActivity throws, and the catch
					// ends the case without a report.
					intent.setData(Uri.parse(adData.getClickUrl()));
					context.startActivity(intent);
					// The report thread starts only after startActivity has returned normally.
					new Thread(new BannerUrlClickReporter(this)).start();
				} catch (Exception e) {
					break;
				}
				break;
			case 2:
				// 打电话
				try {
						String number = adData.getPhone();
						TelephonyManager telephonyManager = null;
						Method method_getITelephony = null;
						Object iTelephony = null;
						Method method_dial = null;
						boolean dialed = false;
						try {
						Class<TelephonyManager> tmClass = TelephonyManager.class;
						// This reflective lookup of the hidden getITelephony method may fail. The
						// exception is then printed and method_getITelephony stays null.
						method_getITelephony = tmClass.getDeclaredMethod("getITelephony");
						method_getITelephony.setAccessible(true);
					} catch (SecurityException e1) {
						e1.printStackTrace();
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
					}
						try {
								// When the lookup above failed, the invoke on a null Method throws
								// NullPointerException. That is caught below and leaves dialed
								// false.
								telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
								// 通过反射获取ITelephony实例
								iTelephony = method_getITelephony.invoke(telephonyManager);
								// 获取拨打电话的方法
								method_dial = iTelephony.getClass().getDeclaredMethod("dial",
								String.class);
								// 执行方法，即拨打电话
								method_dial.invoke(iTelephony, number);
								// This is reached only when both reflective invocations completed
								// without throwing.
								dialed = true;
						} catch (IllegalArgumentException e) {
								e.printStackTrace();
						} catch (IllegalAccessException e) {
								e.printStackTrace();
						} catch (SecurityException e) {
								e.printStackTrace();
						} catch (NoSuchMethodException e) {
								e.printStackTrace();
						} catch (InvocationTargetException e) {
								e.printStackTrace();
						} catch (NullPointerException e) {
								e.printStackTrace();
						}
						// Whatever made the hidden path fail, the user gets the system dial screen
						// with the number prefilled. For example, phone 12345 becomes the URI
						// "tel:12345".
						if (!dialed) {
							// 隐藏的拨号方法不可用时打开拨号界面
							context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
						}
					// The dial report is sent whichever path opened the call, unless the fallback
					// startActivity threw.
					new Thread(new BannerDialClickReporter(this)).start();
				} catch (Exception e) {
					break;
				}
				break;
			case 3:
				// 发短信
				try {
					// The phone number becomes an "smsto:" URI, and the ad message goes in the
					// "sms_body" extra as the prefilled text.
					Uri uri = Uri.parse("smsto:" + adData.getPhone());
					Intent intent = new Intent(Intent.ACTION_SENDTO,
					uri);
					intent.putExtra("sms_body", adData.getMessage());
					context.startActivity(intent);
					new Thread(new BannerSmsClickReporter(this)).start();
				} catch (Exception e) {break;}
				break;
			case 4:
				// 发送邮件
				try {
					Uri uri = Uri.parse("mailto:" + adData.getEmail());
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					// The subject is filled from getSkipUrl and the body from getMessage.
					intent.putExtra(Intent.EXTRA_SUBJECT, adData.getSkipUrl());
					intent.putExtra(Intent.EXTRA_TEXT, adData.getMessage());
					context.startActivity(intent);
					new Thread(new BannerMailClickReporter(this)).start();
				} catch (Exception e1) {break;}
			break;
			case 5:
				//下载应用
				try {
					// The download is handed to AdService with the URL under "downloadurl" and the
					// display name under "app_name". The catch is empty, so a failure here just
					// skips the report.
					Intent intent = new Intent(context, AdService.class);
					intent.putExtra("downloadurl", adData.getClickUrl());
					intent.putExtra("app_name", adData.getAppName());
					context.startService(intent);
					new Thread(new BannerDownloadClickReporter(this)).start();
				} catch (Exception e) {	}
				break;
				default:break;
		}
	}

}
