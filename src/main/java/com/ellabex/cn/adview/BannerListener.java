/*
 * Callbacks through which a BannerAdView reports request, impression and click outcomes.
 */
package com.ellabex.cn.adview;

public interface BannerListener {

  public void onRequestAd();

  public void onRequestAdFailed();

  public void onImpressionAd();

  public void onImpressionFailed();


  public void onClickAd();
}
