package com.ellabex.cn.adview;

/**
 * Wraps goBack() on the host's JS bridge in a Runnable so it can be posted to the UI thread.
 */
final class GoBackRunnable implements Runnable{

	private JFQ jsBridge;
	
	GoBackRunnable(JFQ jsBridge){
		this.jsBridge = jsBridge;
	}
	
	@Override
	public final void run() {
		jsBridge.host.jsBridge.goBack();
	}
}
