/*
 * Drives InterstitalAdView through loading from the manifest space id until onAdReady(true), the
 * impression and click reports, and the three ways to close. It also covers the show-time timer,
 * the shared report pool, a vanished window, dialing with ACTION_DIAL, showing before ready, and
 * the loadBitmap cache. readyAd waits for onAdReady[true]. show calls ShowAd and runs the main
 * looper, so the dialog is on screen before any assert.
 */
package com.ellabex.cn.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.image.ImageDownloader;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class InterstitalAdViewTest extends SdkTestBase {

	private InterstitalAdView readyAd(InterstitalAdView ad) throws Exception {
		ad.setListener((InterstitalListener) listener);
		waitFor("onAdReady[true]");
		return ad;
	}

	private void show(InterstitalAdView ad) {
		ad.ShowAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ad.isShowing());
	}

	@Test
	public void loadsFromManifestUntilReady() throws Exception {
		serveAd(1);
		readyAd(new InterstitalAdView(activity));
		assertEquals(Arrays.asList("onRequestAd", "onAdReady[true]"), events);
		waitRequest("/ad?appkey=&spaceid=int1002&adformat=2&pkg=com.ellabex.cn");
		// The constructor must store the space id under intappkey.
		assertEquals("int1002", activity.getSharedPreferences("appkey", Context.MODE_PRIVATE).getString("intappkey", ""));
		// The picture is cached as the MD5 of its URL plus .png, the same naming BannerImageLayout
		// uses.
		assertTrue(new File(ImageDownloader.imageDir + AdNetwork.md5(url + "/pic.png") + ".png").exists());
	}

	@Test
	public void showReportsAndEachWayCloses() throws Exception {
		serveAd(1);
		InterstitalAdView ad = readyAd(new InterstitalAdView(activity, "int55"));
		show(ad);
		assertTrue(waitRequest("/show?").startsWith("/show?id=7&icon=ic&adformat=2&appkey=int55"));
		assertTrue(events.contains("onImpressionAd"));
		assertTrue(ad.contentImage.getDrawable() != null && ad.closeImage.getDrawable() != null);
		// Closing by the close image, by CloseAd and by the back key must each send onDismissed,
		// giving 3.
		ad.closeImage.performClick();
		assertFalse(ad.isShowing());
		show(ad);
		ad.CloseAd();
		assertFalse(ad.isShowing());
		show(ad);
		// Both DOWN and UP are sent, as a real back press does.
		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(ad.isShowing());
		assertEquals(3, Collections.frequency(events, "onDismissed"));
	}

	@Test
	public void showTimeDismisses() throws Exception {
		serveAd(1);
		InterstitalAdView ad = readyAd(new InterstitalAdView(activity, "int55"));
		// With a show time of 2, three seconds of looper time must dismiss the dialog.
		ad.setShowTime(2);
		show(ad);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ad.isShowing());
	}

	@Test
	public void clickOpensAndReports() throws Exception {
		serveAd(1);
		InterstitalAdView ad = readyAd(new InterstitalAdView(activity, "int55"));
		show(ad);
		ad.contentImage.performClick();
		assertTrue(events.contains("onClickAd"));
		assertEquals(url + "/app.apk", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(waitRequest("/click?").startsWith("/click?id=7&icon=ic&adformat=2&appkey=int55"));
	}

	@Test
	public void viewsShareOneReportPool() throws Exception {
		serveAd(1);
		// Threads are counted by the default executor name pattern; 11 views adding at most 10
		// threads shows that the views share one pool.
		long before = poolThreads();
		// one more view than the pool's 10 threads
		for (int i = 0; i < 11; i++) {
			events.clear();
			show(readyAd(new InterstitalAdView(activity, "int55")));
		}
		assertTrue(poolThreads() - before <= 10);
	}

	private static long poolThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().matches("pool-\\d+-thread-\\d+")).count();
	}

	@Test
	public void goneWindowDoesNotCrashTheHost() throws Exception {
		serveAd(1);
		// show throws BadTokenException, as happens when the window is gone; ShowAd must absorb it
		// and leave the dialog hidden.
		InterstitalAdView ad = readyAd(new InterstitalAdView(activity, "int55") {
			@Override
			public void show() {
				throw new WindowManager.BadTokenException("window gone");
			}
		});
		ad.ShowAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ad.isShowing());
	}

	@Test
	public void phoneClickDialsWithoutHiddenTelephony() throws Exception {
		// Type 2 must open an ACTION_DIAL intent with a tel: URI, with no telephony shadow
		// installed.
		serveAd(2);
		InterstitalAdView ad = readyAd(new InterstitalAdView(activity, "int55"));
		show(ad);
		ad.contentImage.performClick();
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		assertTrue(waitRequest("/click?").startsWith("/click?id=7&icon=ic&adformat=2&appkey=int55"));
	}

	@Test
	public void showBeforeReadyFails() throws Exception {
		// A 404 means no ad, so ShowAd before ready must send only onImpressionFailed.
		answer("/ad", 404, new byte[0]);
		InterstitalAdView ad = new InterstitalAdView(activity, "int55");
		ad.setListener((InterstitalListener) listener);
		ad.ShowAd();
		assertEquals(Arrays.asList("onImpressionFailed"), events);
	}

	@Test
	public void loadBitmapDownloadsOnce() throws Exception {
		serveAd(1);
		// The ad endpoint answers 404, so the view's own load fetches no picture and loadBitmap's
		// calls are the only picture requests; the second call must return the same Bitmap without
		// a second download.
		answer("/ad", 404, new byte[0]);
		InterstitalAdView ad = new InterstitalAdView(activity, "int55");
		Bitmap first = ad.loadBitmap("a.png", url + "/pic.png");
		assertTrue(first.getWidth() > 0);
		assertSame(first, ad.loadBitmap("a.png", url + "/pic.png"));
		assertEquals(1, Collections.frequency(requests, "/pic.png"));
	}
}
