/*
 * Does the same work as BannerAdRequestTask and is started by the BannerAdView constructor that
 * takes an explicit spaceId. It stores the id, records through ClickRecorder, requests an ad with
 * retries, and then either posts a BannerImageLayout to the view's handler after sending a show
 * report, or dispatches the failure event.
 */
package com.ellabex.cn.adview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.ad.BannerImageLayout;
import com.ellabex.cn.config.AppConfig;
import com.ellabex.cn.record.ClickRecorder;

final class BannerAdRequestTaskAlt implements Runnable {

  private BannerAdView bannerView;

  BannerAdRequestTaskAlt(BannerAdView bannerView) {
    this.bannerView = bannerView;
  }

  /**
   * load ad info
   */
  @Override
  public final void run() {

    SharedPreferences sharedPref = bannerView.context.getSharedPreferences("appkey", Context.MODE_PRIVATE);
    sharedPref.edit().putString("banappkey", bannerView.spaceId).commit();

    ClickRecorder recorder = new ClickRecorder(bannerView.context);
    recorder.record();

    // The result goes straight into the view's adInfo field, so the view sees each attempt's value
    // as it is written.
    bannerView.adInfo = AdNetwork.requestAd(AppConfig.adServerUrl, bannerView.context, 1, bannerView.spaceId);
    if (bannerView.adInfo == null) {
      // Up to five retries, each followed by a two-second sleep even when it succeeds; six failed
      // requests end after roughly ten seconds.
      for (int i = 0; i < 5; i++) {
        bannerView.adInfo = AdNetwork.requestAd(AppConfig.adServerUrl, bannerView.context, 1, bannerView.spaceId);
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (bannerView.adInfo != null)
          break;
      }
    }

    if (bannerView.adInfo != null) {
      bannerView.listenerDispatcher.dispatch("onRequestAd");
      BannerImageLayout adImage = new BannerImageLayout(bannerView.context, bannerView.adInfo, bannerView);

      // report show ad
      AdNetwork.sendGetReport(AppConfig.sdkServerUrl + "?", bannerView.adInfo.getId(), bannerView.adInfo.getIcon(), 1, bannerView.spaceId, bannerView.context);

      // Only the message travels to the handler's thread; adding the view to the hierarchy happens
      // there, not on this worker thread.
      Message message = new Message();
      message.obj = adImage;
      bannerView.handler.sendMessage(message);
    }else{
   	 bannerView.listenerDispatcher.dispatch("onRequestAdFailed");
   }
  }
}
