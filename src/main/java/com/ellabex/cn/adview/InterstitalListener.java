/*
 * Callbacks through which an InterstitalAdView reports request, readiness, impression, click and
 * dismissal events.
 */
package com.ellabex.cn.adview;

public interface InterstitalListener {
  /**
   * request ad
   */
  public void onRequestAd();
  
  /**
   * request ad failed
   */
  public void onRequestAdFailed();

  /**
   * 	ad expsoured
   */
  public void onImpressionAd();
  
  /**
   *ad impression failed
   */
  public void onImpressionFailed();
  
  public void onAdReady(boolean aReady);

  public void onClickAd();

  /**
   * Sent both by CloseAd and when the back key is pressed on the dialog.
   */
  public void onDismissed();
}
