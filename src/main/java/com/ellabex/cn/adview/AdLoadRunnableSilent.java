/*
 * Does the same request, retry and download sequence as AdLoadRunnable and sets the same fields on
 * the view. It differs in one case: when all download attempts fail without an exception, nothing
 * is logged and no onAdReady event is sent.
 */
package com.ellabex.cn.adview;

import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.config.AppConfig;
import com.ellabex.cn.image.ImageDownloader;

final class AdLoadRunnableSilent implements Runnable{

	private InterstitalAdView adView;

	AdLoadRunnableSilent(InterstitalAdView adView){
		this.adView = adView;
	}
	
	@Override
	public final void run() {
		
		adView.saveAppKey(adView.context);

		// The first request is followed by up to five retries with a 2 s sleep after each.
		adView.adInfo = AdNetwork.requestAd(AppConfig.adServerUrl, adView.context,2, adView.spaceId);
		if(adView.adInfo == null) {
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
			// The file name is the MD5 of the picture URL plus ".png", matching the path stored in
			// imageUrl below.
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
				adView.imageUrl = ImageDownloader.imageDir+AdNetwork.md5(adView.adInfo.getPictureUrl())+".png";
				adView.listenerDispatcher.dispatchEvent("onAdReady",true);
			}
		} catch (Exception e) {
			// Exceptions from hashing, downloading or sleeping all end up here as onAdReady false.
			adView.listenerDispatcher.dispatchEvent("onAdReady",false);
			return;
		}
	}

}
