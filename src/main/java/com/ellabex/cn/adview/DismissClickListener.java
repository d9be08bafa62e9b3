/*
 * Handles a tap on the close button: fires onDismissed, detaches the ad container from its parent
 * view, then dismisses the dialog.
 */
package com.ellabex.cn.adview;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

final class DismissClickListener implements OnClickListener{
	
	private AdViewHandler handler;
	
	DismissClickListener(AdViewHandler handler){
		this.handler = handler;
	}
	
	@Override
	public final void onClick(View v) {
		handler.adView.listenerDispatcher.dispatchEvent("onDismissed");
		// The container must still be attached here, because a null parent would throw before
		// dismiss() runs.
		ViewGroup group = (ViewGroup)handler.adView.container.getParent();
		group.removeView(handler.adView.container);
		if(handler.adView != null){
			handler.adView.dismiss();
		}
	}
}
