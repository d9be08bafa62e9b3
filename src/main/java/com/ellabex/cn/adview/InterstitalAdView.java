/*
 * Shows an interstitial ad image in a title-less Dialog. Construction sets a background decoded
 * from a classpath resource, resolves spaceId, creates the image views and container, checks
 * permissions and starts a loader thread: AdLoadRunnable for the manifest id, AdLoadRunnableSilent
 * for an explicit one. ShowAd schedules a report on a shared pool, posts imageUrl to AdViewHandler
 * and dispatches the impression. Bitmaps are fetched over URLConnection and kept in a static
 * soft-reference cache shared by all instances. CloseAd and deactivate clear the active flag.
 */
package com.ellabex.cn.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellabex.cn.ad.Ad;
import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.ad.ReportTask;
import com.ellabex.cn.click.InterstitialClickListener;
import com.ellabex.cn.tracker.InterstitialTracker;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InterstitalAdView extends Dialog {


	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	/**
	 * Stays null until assigned; ShowAd treats null or "" as an impression failure.
	 */
	String imageUrl;

	Ad adInfo;

	RelativeLayout container;

	Context context;

	String spaceId;

	AdCountDownTimer countDownTimer;

	boolean active = true;

	/**
	 * Static pool of ten threads shared by every instance; ShowAd uses it to run report tasks.
	 */
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);

	private int showTime;

	/**
	 * Created at field initialisation, so it binds to the looper of the constructing thread.
	 */
	private Handler handler = new AdViewHandler(this);

	public InterstitalAdView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read through the class loader, so the path includes the assets/ prefix and is resolved
		// on the classpath.
		Bitmap background = BitmapFactory.decodeStream(this.getClass().getClassLoader().getResourceAsStream("assets/zhimei_back_meitu_1.png"));
		getWindow().setBackgroundDrawable(new BitmapDrawable(background));
		this.context = context;
		this.spaceId = readSpaceId(this.context);
		// With an empty spaceId the image views and container stay null and no load starts.
		if (!spaceId.equals("")) {
			
			contentImage = new ImageView(getContext());
			contentImage.setId(3);
			closeImage = new ImageView(getContext());
			container = new RelativeLayout(context);

			StringBuilder error;

			// Null or empty text from getMissingPermissions counts as nothing missing; any other
			// text blocks loading and is shown in a toast.
			if (((error = AdNetwork.getMissingPermissions(this.context)) == null) || error.toString().equals("")) {
				new Thread(new AdLoadRunnable(this)).start();
			} else {
				Toast.makeText(this.context, "请添加以下权限：" + error.toString(), Toast.LENGTH_LONG).show();
			}
		} else {
			Log.e("EXAMPLE SDKdemo_1.0.2", "请在AndroidMainfest.xml设置INT_SPACEID");
		}

	}

	/**
	 * The explicit-id path skips the empty check and always builds the views before the permission
	 * check.
	 */
	public InterstitalAdView(Context context, String spaceId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bitmap background = BitmapFactory.decodeStream(this.getClass().getClassLoader().getResourceAsStream("assets/zhimei_back_meitu_1.png"));
		getWindow().setBackgroundDrawable(new BitmapDrawable(background));
		this.spaceId = spaceId;

		this.context = context;
		contentImage = new ImageView(getContext());
		contentImage.setId(3);
		closeImage = new ImageView(getContext());
		container = new RelativeLayout(context);

		StringBuilder error;

		if (((error = AdNetwork.getMissingPermissions(this.context)) == null) || error.toString().equals("")) {
			new Thread(new AdLoadRunnableSilent(this)).start();
		} else {
			Toast.makeText(this.context, "请添加以下权限：" + error.toString(), Toast.LENGTH_LONG).show();
		}

	}

	ImageView contentImage;
	ImageView closeImage;

	InterstitialClickListener clickListener;

	public InterstitialTracker listenerDispatcher = new InterstitialTracker();

	public void setListener(InterstitalListener listener) {
		listenerDispatcher.setListener(listener);
	}

	/**
	 * Same lookup as the banner view but for INT_SPACEID; returns "" when the bundle, the key or
	 * the package is missing.
	 */
	private static String readSpaceId(Context context) {
		String data = "";
		String packageName = context.getPackageName();

		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			if (aBundle != null) {
				Object appKeyObject = aBundle.get("INT_SPACEID");
				if (appKeyObject != null) {
					data = appKeyObject.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("SDK", "Could not read  meta-data from AndroidManifest.xml.");
		}
		return data;
	}

	/**
	 * Cache bitmap
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Load bitmap
	 */
	public Bitmap loadBitmap(String filename, String assetUrl) {
		// The cache is keyed by assetUrl only. A hit whose soft reference was cleared by the
		// collector yields null and falls through to a new download. Failed downloads are not
		// cached, so a later call tries again.
		Bitmap bitmap = null;
		if (bitmapCache.containsKey(assetUrl)) {
			SoftReference<Bitmap> ref = bitmapCache.get(assetUrl);
			bitmap = ref.get();
		}
		if (bitmap == null) {
			bitmap = downloadBitmap(assetUrl);
			if (bitmap != null) {
				bitmapCache.put(assetUrl, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Any exception, such as a malformed URL or a connection error, returns null. decodeStream
	 * also gives null for data it cannot decode.
	 */
	private static Bitmap downloadBitmap(String urlString) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(urlString);
			URLConnection urlConn = url.openConnection();
			urlConn.connect();
			InputStream is = (InputStream) urlConn.getContent();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * 关闭
	 */
	public void CloseAd() {
		// Listeners get onDismissed before the dialog is dismissed; exceptions from dismiss are
		// ignored.
		listenerDispatcher.dispatchEvent("onDismissed");
		this.active = false;
		try {
			this.dismiss();
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports onDismissed and then leaves the key to the Dialog's default handling; unlike
		// CloseAd, this path does not change active.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listenerDispatcher.dispatchEvent("onDismissed");
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ShowAd() {
		// adInfo must be non-null whenever imageUrl is set, because the report line dereferences
		// it.
		if (imageUrl == null || "".equals(imageUrl)) {
			listenerDispatcher.dispatchEvent("onImpressionFailed");
			return;
		}

		// A zero delay runs the report at once on the pool, keeping network work off the caller's
		// thread.
		scheduler.schedule(new ReportTask(adInfo.getId(), adInfo.getIcon(), spaceId, context), 0, TimeUnit.SECONDS);
		Message message = new Message();
		message.obj = imageUrl;
		handler.sendMessage(message);
		// Dispatched right after posting, so listeners hear of the impression before the handler
		// has drawn the image.
		listenerDispatcher.dispatchEvent("onImpressionAd");
	}

	/**
	 * Draws the mark, scaled to 1/16 of the source height, into the bottom right corner of the source.
	 */
	Bitmap addCornerMark(Bitmap source, Bitmap mark) {
		// The mark must be non-null. Example: a 640x960 source and a 40x30 mark give scale = 960 /
		// (16 × 30) = 2, so an 80x60 mark is drawn at (560, 900). The result is always a new
		// ARGB_8888 bitmap the size of the source.
		if (source == null) {
			return null;
		}
		float width = source.getWidth();
		float height = source.getHeight();
		float scale = height / (16.0F * mark.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap scaledMark = Bitmap.createBitmap(mark, 0, 0, mark.getWidth(), mark.getHeight(), matrix, true);
		Bitmap result = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, 0.0F, 0.0F, null);
		canvas.drawBitmap(scaledMark, width - scaledMark.getWidth(), height - scaledMark.getHeight(), null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;
	}

	void deactivate(boolean flag) {
		this.active = false;
	}

	/**
	 * Uses the same "appkey" preferences file as the banner task ("banappkey"), JifenManager
	 * ("jifenappkey") and Manager ("appkey"), each under its own key.
	 */
	void saveAppKey(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("appkey", Context.MODE_PRIVATE);
		sharedPref.edit().putString("intappkey", this.spaceId).commit();
	}
}
