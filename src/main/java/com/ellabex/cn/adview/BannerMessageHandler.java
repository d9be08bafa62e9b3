/*
 * Runs on the looper of the thread that created it, the thread that built the BannerAdView. It
 * replaces the banner's contents with the ad view sent by the request task and then reports the
 * impression.
 */
package com.ellabex.cn.adview;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

final class BannerMessageHandler extends Handler {

  private BannerAdView bannerView;

  BannerMessageHandler(BannerAdView bannerView) {
    this.bannerView = bannerView;
  }

  /**
   * Shows the ad view carried by the message centered in the banner.
   */
  @Override
  public final void handleMessage(Message message) {
    RelativeLayout container = new RelativeLayout(bannerView.context);
    RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    container.setGravity(Gravity.CENTER);
    // message.obj must be a View; anything else throws a ClassCastException here.
    container.addView((View) message.obj, rParams);

    // Clearing first makes each new ad replace the previous one instead of stacking beside it.
    bannerView.removeAllViews();
    
    bannerView.addView(container);
    bannerView.listenerDispatcher.dispatch("onImpressionAd");
  }
}
