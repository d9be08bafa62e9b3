/*
 * Runs off the UI thread to fetch an ad for the view's space id and then cache its picture.
 * Progress is reported through the view's listener dispatcher. The events are onRequestAd or
 * onRequestAdFailed, then onAdReady, which is true for a saved image and false when an exception
 * is thrown.
 */
package com.ellabex.cn.adview;

import android.util.Log;

import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.config.AppConfig;
import com.ellabex.cn.image.ImageDownloader;

final class AdLoadRunnable implements Runnable{

	private InterstitalAdView adView;

	AdLoadRunnable(InterstitalAdView adView){
		this.adView = adView;
	}
	
	@Override
	public final void run() {
		
		adView.saveAppKey(adView.context);
		
		adView.adInfo = AdNetwork.requestAd(AppConfig.adServerUrl, adView.context,2, adView.spaceId);
		if(adView.adInfo == null) {
			// Retries up to five more times after the first failed request and sleeps 2 s after
			// each attempt. That gives at most six requests and about 10 s of waiting.
			for(int i = 0;i < 5;i++){
				adView.adInfo = AdNetwork.requestAd(AppConfig.adServerUrl, adView.context,2, adView.spaceId);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(adView.adInfo != null){
					break;
				}
			}
		}
		
		if(adView.adInfo != null){
			adView.listenerDispatcher.dispatchEvent("onRequestAd");
		}else{
			adView.listenerDispatcher.dispatchEvent("onRequestAdFailed");
			return;
		}
		
		try {
			// The image is cached under the MD5 of its URL plus ".png". Failed downloads get the
			// same retry pattern as the request.
			boolean res = ImageDownloader.downloadImage(AdNetwork.md5(adView.adInfo.getPictureUrl())+".png", adView.adInfo.getPictureUrl());
			if(!res) {
				for(int i = 0;i < 5;i++) {
					res = ImageDownloader.downloadImage(AdNetwork.md5(adView.adInfo.getPictureUrl())+".png", adView.adInfo.getPictureUrl());
					Thread.sleep(2000);
					if(res) {
						break;
					}
				}
			}
			
			if(res) {
				// This is the same name the download was saved under, so the path points at the
				// cached file.
				adView.imageUrl = ImageDownloader.imageDir+AdNetwork.md5(adView.adInfo.getPictureUrl())+".png";
				adView.listenerDispatcher.dispatchEvent("onAdReady",true);
			} else {
				// When every download attempt fails, the failure is only logged and no onAdReady
				// event is sent.
				Log.e(this.getClass().getName(), "获取图片失败");
			}
		} catch (Exception e) {
			// An exception here, for example a null picture URL or an interrupted sleep, reports
			// onAdReady as false.
			adView.listenerDispatcher.dispatchEvent("onAdReady",false);
			return;
		}
	}

}
