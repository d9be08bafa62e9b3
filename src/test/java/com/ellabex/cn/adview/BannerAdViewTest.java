/*
 * Drives BannerAdView end to end. It covers loading from the manifest space id, all five click
 * types, repeated requests when no ad is served, and setup mistakes that must send no request.
 * showBanner attaches the view and waits for onImpressionAd. picture reaches the ImageView inside
 * the banner's first child. PhoneShadow replaces TelephonyManager.getITelephony with a proxy that
 * records each call in events, so a dial can be checked without a phone service.
 */
package com.ellabex.cn.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.telephony.ITelephony;
import com.ellabex.cn.service.AdService;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;

public class BannerAdViewTest extends SdkTestBase {

	private BannerAdView showBanner(BannerAdView banner) throws Exception {
		banner.setListener((BannerListener) listener);
		activity.setContentView(banner);
		waitFor("onImpressionAd");
		return banner;
	}

	private ImageView picture(BannerAdView banner) {
		// Relies on the banner's layout: child 0 is a container whose first child is the picture.
		return (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void bannerFromManifestShowsAndReports() throws Exception {
		serveAd(1);
		BannerAdView banner = showBanner(new BannerAdView(activity));
		assertEquals(Arrays.asList("onRequestAd", "onImpressionAd"), events);
		assertNotNull(picture(banner).getDrawable());
		waitRequest("/ad?appkey=&spaceid=ban1001&adformat=1&pkg=com.ellabex.cn");
		// The impression report carries the banner's space id as appkey.
		assertTrue(waitRequest("/show?").startsWith("/show?id=7&icon=ic&adformat=1&appkey=ban1001"));
	}

	static ITelephony phone;

	/** The phone service that the dial reflection reaches. */
	@Implements(TelephonyManager.class)
	public static class PhoneShadow {
		@Implementation
		protected static ITelephony getITelephony() {
			return phone;
		}
	}

	@Test
	@Config(shadows = PhoneShadow.class)
	public void eachClickTypeStartsItsIntentAndReports() throws Exception {
		ShadowApplication app = shadowOf(activity.getApplication());
		phone = (ITelephony) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ITelephony.class },
				(proxy, method, args) -> {
					events.add(method.getName() + Arrays.toString(args));
					return null;
				});
		// Types 1 to 5 are served in turn; type 5 starts AdService rather than an activity, so its
		// intent is taken from the started services.
		for (int type = 1; type <= 5; type++) {
			serveAd(type);
			// Cleared so waitRequest matches this round's click report.
			requests.clear();
			picture(showBanner(new BannerAdView(activity, "ban77"))).performClick();
			assertTrue(waitRequest("/click?").startsWith("/click?id=7&icon=ic&adformat=1&appkey=ban77"));
			// The click must set ClickRecorder's flag in the "click" preferences.
			assertTrue(activity.getSharedPreferences("click", Context.MODE_PRIVATE).getBoolean("clicked", false));
			Intent intent = type == 5 ? app.getNextStartedService() : app.getNextStartedActivity();
			switch (type) {
				case 1: assertEquals(url + "/app.apk", intent.getDataString()); break;
				case 2: assertTrue(events.contains("dial[10086]")); break;
				case 3: assertEquals("smsto:10086", intent.getDataString()); assertEquals("hi", intent.getStringExtra("sms_body")); break;
				case 4: assertEquals("mailto:a@b.cn", intent.getDataString()); assertEquals("subject", intent.getStringExtra(Intent.EXTRA_SUBJECT)); break;
				default: assertEquals(AdService.class.getName(), intent.getComponent().getClassName()); assertEquals("demo", intent.getStringExtra("app_name")); break;
			}
			// Cleared so the next round's wait is not satisfied by this round's events.
			events.clear();
		}
	}

	@Test
	public void noAdGivesRequestFailed() throws Exception {
		answer("/ad", 404, new byte[0]);
		new BannerAdView(activity).setListener((BannerListener) listener);
		waitFor("onRequestAdFailed");
		// With every answer a 404, the view must still end with onRequestAdFailed after six
		// requests for its space.
		assertEquals(6, requests.stream().filter(request -> request.contains("spaceid=ban1001&adformat=1")).count());
	}

	@Test
	public void mistakesRequestNothing() throws Exception {
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// Without BANNER_SPACEID, the one-argument constructor must log an error naming that key.
		info.applicationInfo.metaData.remove("BANNER_SPACEID");
		new BannerAdView(activity);
		assertTrue(ShadowLog.getLogsForTag("EXAMPLE SDKdemo_1.0.2").get(0).msg.contains("BANNER_SPACEID"));

		// With only INTERNET requested, a Toast must name a missing permission; the sleep gives
		// any stray request time to arrive before the count.
		info.requestedPermissions = new String[] { "android.permission.INTERNET" };
		new BannerAdView(activity, "ban1001");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("android.permission.WRITE_EXTERNAL_STORAGE"));
		Thread.sleep(200);
		assertEquals(0, requests.stream().filter(request -> request.contains("spaceid=ban1001&adformat=1")).count());
	}
}
