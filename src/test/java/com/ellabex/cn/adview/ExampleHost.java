/*
 * Runs a whole host integration against a real ad server set by the adserver property. It prints
 * every listener event and every intent the SDK starts, and saves screenshots under target. It
 * shows and clicks a banner, then loads, shows, clicks and closes an interstitial. Next it opens
 * the points wall and calls the page's JFQ bridge to download and install an app. Finally it sends
 * a package-added broadcast and changes points. Nothing is asserted; the printed output is the
 * result.
 */
package com.ellabex.cn.adview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ellabex.cn.config.AppConfig;
import com.ellabex.cn.jifen.activity.JFQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as an app does it, against the stand-in ad server (stubs/example.sh):
 * mvn test -Dtest=ExampleHost -Dadserver=http://127.0.0.1:8090
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

	private ShadowApplication app;
	private boolean adReady;

	/**
	 * One proxy implements all three listener interfaces, so it can be cast for any setListener;
	 * it also sets adReady on any onAdReady call, whatever the argument.
	 */
	private Object printer(String who) {
		return Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BannerListener.class, InterstitalListener.class, JifenListener.class }, (proxy, method, args) -> {
					System.out.println(who + " event: " + method.getName() + (args == null ? "" : Arrays.toString(args)));
					adReady |= method.getName().equals("onAdReady");
					return null;
				});
	}

	private void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1500 times 20 ms, about 30 seconds, while running main-looper tasks, then
		// waits 300 ms and idles once more so that callbacks posted after the condition also run.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void printIntents() {
		// Drains started activities first, then services, and stops once both queues are empty.
		for (Intent intent; (intent = app.getNextStartedActivity()) != null || (intent = app.getNextStartedService()) != null;) {
			System.out.println("SDK started: " + intent + " " + intent.getExtras());
		}
	}

	private void savePng(View view, String name) throws Exception {
		// The view must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/" + name);
	}

	@Test
	public void run() throws Exception {
		String server = System.getProperty("adserver", "http://127.0.0.1:8090");
		// Each endpoint gets its own path on the one server, so the server log tells the requests
		// apart; analyticsUrl keeps its default.
		AppConfig.adServerUrl = server + "/ad";
		AppConfig.sdkServerUrl = server + "/show";
		AppConfig.configServerUrl = server + "/click";
		AppConfig.statServerUrl = server + "/install";
		AppConfig.adWebUrl = server + "/wall";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = shadowOf(activity.getApplication());
		// Sets the publisher key that requestAd sends as appkey.
		Manager.setPublishID("demo-publisher", activity);

		BannerAdView banner = new BannerAdView(activity);
		banner.setListener((BannerListener) printer("banner"));
		FrameLayout screen = new FrameLayout(activity);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		screen.addView(banner, new FrameLayout.LayoutParams(-1, -2));
		activity.setContentView(screen);
		// Waits until the banner has added its picture container.
		idleUntil(() -> banner.getChildCount() > 0);
		savePng(activity.getWindow().getDecorView(), "example-banner.png");
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
		printIntents();

		InterstitalAdView interstitial = new InterstitalAdView(activity);
		interstitial.setListener((InterstitalListener) printer("interstitial"));
		// adReady is set only by the printer proxy.
		idleUntil(() -> adReady);
		interstitial.ShowAd();
		idleUntil(interstitial::isShowing);
		savePng(interstitial.getWindow().getDecorView(), "example-interstitial.png");
		interstitial.contentImage.performClick();
		printIntents();
		interstitial.closeImage.performClick();

		JifenManager jifen = new JifenManager(activity);
		jifen.setListener((JifenListener) printer("points"));
		jifen.showOffer();
		// showOffer starts JFQActivity; building the activity from that intent runs onCreate and
		// so creates the WebViewManager.
		JFQActivity wall = Robolectric.buildActivity(JFQActivity.class, app.getNextStartedActivity()).setup().get();
		WebView page = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("wall page: " + shadowOf(page).getLastLoadedUrl());
		// the page's buttons, as its script calls them
		JFQ bridge = (JFQ) shadowOf(page).getJavascriptInterface("JFQ");
		bridge.removeLoading();
		bridge.download("com.demo.app", server + "/app.apk");
		// Repeats download until it reports 100.
		idleUntil(() -> bridge.download("com.demo.app", server + "/app.apk") == 100);
		System.out.println("wall download: " + bridge.selectOneAppProgress("com.demo.app", "") + "%");
		bridge.install("com.demo.app", server + "/app.apk");
		printIntents();
		// Uses the package: URI form that InstallReceiver reads its package name from.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.demo.app")));
		shadowOf(Looper.getMainLooper()).idle();
		jifen.addPoints(50);
		jifen.subPoints(20);
		System.out.println("points: " + jifen.selectPoints());
		// Gives background threads time to send their requests before unRegisterNotify.
		Thread.sleep(1000);
		jifen.unRegisterNotify();
	}
}
