/*
 * Closes an interstitial ad view after a fixed display time, as long as the host activity is still
 * alive.
 */
package com.ellabex.cn.adview;

import android.app.Activity;
import android.os.CountDownTimer;

final class AdCountDownTimer extends CountDownTimer {
	
	private InterstitalAdView adView;
	
	public AdCountDownTimer(InterstitalAdView adView,long millisInFuture, long countDownInterval) {
		super(millisInFuture, 1000);
		this.adView = adView;
	}

	public final void onFinish() {
		// Dismisses and deactivates only when the activity is not finishing and the view is still
		// marked active, so a view that is already closed is left alone.
		if(!((Activity) adView.context).isFinishing()){
			if(adView.active){
				adView.dismiss();
				adView.deactivate(false);
			}
		}
	}

	public final void onTick(long millisUntilFinished) {
		if (((Activity) adView.context).isFinishing()) {
			adView.countDownTimer.onFinish();
		}
	}
}
