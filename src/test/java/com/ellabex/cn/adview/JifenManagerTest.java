/*
 * Drives JifenManager and AdService against the local server that SdkTestBase starts, and checks
 * what each one does: the offer wall opens and reports installs, the page's JFQ bridge works,
 * points are kept, and a download ends in the installer. openWall is the shared setup. It catches
 * the Intent that showOffer starts, builds the wall activity from that Intent, and returns the
 * object the page has under the name "JFQ". Tests then call that object directly, as the page's
 * script would. Tests that open the wall also call unRegisterNotify.
 */
package com.ellabex.cn.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellabex.cn.jifen.activity.JFQActivity;
import com.ellabex.cn.service.AdService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class JifenManagerTest extends SdkTestBase {

	/**
	 * Kept so that later steps can check the same activity and WebView that openWall built, for
	 * example that reload finishes it.
	 */
	private ActivityController<JFQActivity> wall;
	private WebView page;

	/** The wall that showOffer starts, and its page's bridge. */
	private JFQ openWall() {
		JifenManager manager = new JifenManager(activity);
		manager.showOffer();
		// Robolectric only records the Intent and does not launch it, so the activity is built
		// from the recorded Intent.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(JFQActivity.class.getName(), intent.getComponent().getClassName());
		wall = Robolectric.buildActivity(JFQActivity.class, intent).setup();
		// This expects the WebView to be the first child of the content view.
		page = (WebView) ((ViewGroup) wall.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url + "/wall?appkey=jf1003", shadowOf(page).getLastLoadedUrl());
		return (JFQ) shadowOf(page).getJavascriptInterface("JFQ");
	}

	@Test
	public void wallOpensWithBridgeAndInstallsAreReported() throws Exception {
		JFQ bridge = openWall();
		// The loading dialog stays up until the page calls removeLoading; idling runs the queued
		// main-thread work before the check.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		bridge.removeLoading();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// An installed-package broadcast for com.demo.app should reach the receiver that opening
		// the wall registered. That receiver sends its report to statServerUrl, that is /install.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.app")));
		assertEquals("/install?pkg=com.demo.app&appkey=jf1003", waitRequest("/install?"));
		// A new manager instance is enough to unregister, so the receiver is not tied to the
		// instance that called showOffer.
		new JifenManager(activity).unRegisterNotify();
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED)));
	}

	@Test
	public void bridgeDoesEachPart() throws Exception {
		JFQ bridge = openWall();
		ShadowApplication app = shadowOf(activity.getApplication());
		assertFalse(bridge.isInstalled("no.such.app"));
		assertFalse(bridge.openApp("no.such.app"));
		// This is the test app's own package, so it counts as installed.
		assertTrue(bridge.isInstalled("com.ellabex.cn"));
		answer("/app.apk", 200, new byte[50000]);
		// The first call starts the download and reports 0. Later calls are polled until they
		// report 100 for the 50000-byte body.
		assertEquals(0, bridge.download("com.demo.app", url + "/app.apk"));
		waitUntil(() -> bridge.download("com.demo.app", url + "/app.apk") == 100, "download");
		assertEquals("100", bridge.selectOneAppProgress("com.demo.app", url + "/app.apk"));
		bridge.install("com.demo.app", url + "/app.apk");
		// install starts an activity typed as an APK, which is the package installer.
		assertEquals("application/vnd.android.package-archive", app.getNextStartedActivity().getType());
		bridge.setNet();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, app.getNextStartedActivity().getAction());
		bridge.proToast("hello", 0);
		waitUntil(() -> "hello".equals(ShadowToast.getTextOfLatestToast()), "toast");
		bridge.back();
		assertEquals("javascript:goBack()", shadowOf(page).getLastLoadedUrl());
		bridge.reload();
		// reload finishes the wall activity rather than reloading the page.
		assertTrue(wall.get().isFinishing());
		new JifenManager(activity).unRegisterNotify();
	}

	@Test
	public void pointsLastAndTellTheListener() {
		// Points set through a manager with an explicit appkey are read back by a manager without
		// one: 10 - 3 = 7. The listener records addPoints[10] and subPoints[3] through the
		// recording proxy.
		JifenManager manager = new JifenManager(activity, "jf1003");
		manager.setListener((JifenListener) listener);
		manager.addPoints(10);
		manager.subPoints(3);
		assertEquals(7, new JifenManager(activity).selectPoints());
		assertEquals(Arrays.asList("addPoints[10]", "subPoints[3]"), events);
	}

	@Test
	public void adServiceDownloadsThenOpensTheInstaller() throws Exception {
		answer("/app.apk", 200, new byte[1000]);
		Intent start = new Intent(activity, AdService.class).putExtra("downloadurl", url + "/app.apk").putExtra("app_name", "demo");
		// The service downloads downloadurl and names the file after app_name, so demo gives
		// demo.apk in an ellabex folder.
		Robolectric.buildService(AdService.class, start).create().startCommand(0, 1);
		ShadowApplication app = shadowOf(activity.getApplication());
		// peek leaves the Intent in the queue, so getNextStartedActivity below still returns it.
		waitUntil(() -> app.peekNextStartedActivity() != null, "installer");
		assertTrue(app.getNextStartedActivity().getDataString().endsWith("/ellabex/demo.apk"));
	}
}
