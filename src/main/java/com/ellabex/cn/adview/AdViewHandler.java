/*
 * Builds and shows the interstitial on the handler's thread once an image path arrives in a
 * message. It decodes the downloaded picture and stamps a corner logo on it. It then sizes the
 * picture and a close button to the screen orientation and attaches the click listener. Finally it
 * starts the optional auto-close timer, shows the dialog, reports an impression and wires up the
 * close button. The view's adInfo, context and container must already be set before the message is
 * handled.
 */
package com.ellabex.cn.adview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ellabex.cn.config.AppConfig;
import com.ellabex.cn.click.InterstitialClickListener;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 显示已下载的插屏广告图片及关闭按钮
 */
final class AdViewHandler extends Handler{
	
	InterstitalAdView adView;
	
	AdViewHandler(InterstitalAdView view){
		this.adView = view;
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void handleMessage(Message message) {
		//设置关闭按钮icon
		/** 关闭按钮icon文件 */
	    String REMOVE_ICON_FILE = "assets/remove1.png" ;	   
		// The close icon is read from a classpath resource, not from Android assets.
		ClassLoader loader = this.getClass().getClassLoader();
		InputStream closeIconStream = loader.getResourceAsStream(REMOVE_ICON_FILE);
		Bitmap closeIcon = BitmapFactory.decodeStream(closeIconStream);
		adView.closeImage.setImageBitmap(closeIcon);
		Bitmap bitMap = null;
		// The message object must be the file path String of the cached ad image.
		String filePathName = (String)message.obj;

		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			is = new FileInputStream(filePathName);
			bis = new BufferedInputStream(is);
			bitMap = BitmapFactory.decodeStream(bis);
			
			// The debug flag selects which logo is drawn onto the ad image.
			String LOGO_PNG_FILE = null;
			if(AppConfig.debugFlag) {
				LOGO_PNG_FILE = "assets/logo3.png" ;
			} else {
				LOGO_PNG_FILE = "assets/logo2.png" ;
			}
			
			//设置logo图标
			InputStream logoStream = loader.getResourceAsStream(LOGO_PNG_FILE);
			Bitmap logo = BitmapFactory.decodeStream(logoStream);
			bitMap = adView.addCornerMark(bitMap,logo);
			
			adView.contentImage.setImageBitmap(bitMap);
			bis.close();
			is.close();
			logoStream.close();
			closeIconStream.close();
			
		} catch (Exception e) {
			// Any failure in decoding or closing the streams is only printed. Layout continues
			// without the image.
			e.printStackTrace();
		}
		adView.contentImage.setScaleType(ScaleType.FIT_XY);
		
		//取得当前窗口信息
		WindowManager wm = (WindowManager) adView.context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm) ;
		int width = dm.widthPixels ;
		int height = dm.heightPixels ;
		
		// In portrait the image is 43/48 of the screen width, with a height of 5/6 of that. For a
		// width of 1080 that gives 967 by 805. The close button is width/12 square, here 90,
		// aligned to the right and top of the view with id 3.
		if(adView.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			LayoutParams lp = new LayoutParams(
					width*43/48, (width*43/48)/6*5);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.contentImage.setLayoutParams(lp);
			lp = new LayoutParams(
					width/12, width/12);
			lp.addRule(RelativeLayout.ALIGN_RIGHT,3) ;
			lp.addRule(RelativeLayout.ALIGN_TOP, 3);
			adView.closeImage.setLayoutParams(lp);
		} else {
			//横屏
			LayoutParams lp = new LayoutParams(
					height*38/48/5*6, height*38/48);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.contentImage.setLayoutParams(lp);
			lp = new LayoutParams(
					height/12,height/12);
			lp.addRule(RelativeLayout.ALIGN_RIGHT,3) ;
			lp.addRule(RelativeLayout.ALIGN_TOP, 3);
			adView.closeImage.setLayoutParams(lp);
		}

		adView.clickListener = new InterstitialClickListener(adView.adInfo,adView.context, adView);

		adView.contentImage.setOnClickListener(adView.clickListener);
		// The container is cleared first so that a repeated message does not add the two views
		// twice.
		adView.container.removeAllViews();
		adView.container.addView(adView.contentImage);
		adView.container.addView(adView.closeImage);

		// The show time is in seconds. A value of 0 means no timer is started and the ad stays
		// until it is closed.
		if(adView.getShowTime() != 0){
			adView.countDownTimer = new AdCountDownTimer(adView,adView.getShowTime() * 1000, 1000);
			adView.countDownTimer.start();
		}

		adView.setContentView(adView.container);
		
		// show() is skipped on a finishing activity; a failure inside show() is logged, and the
		// impression event is sent only for a shown ad.
		if (!((Activity) adView.context).isFinishing()) {
			try{
				adView.show();
			}catch(Exception e){
				Log.e(this.getClass().getName(), "插屏广告依附的context已经销毁");
				return;
			}
			adView.listenerDispatcher.dispatchEvent("onImpressionAd",false);
		}
		
		// This line is reached unless show() threw. In that case the close button is left without
		// a listener.
		adView.closeImage.setOnClickListener(new DismissClickListener(this));
	}
	
}
