package com.ellabex.cn.adview;

/**
 * Wraps host.close() in a Runnable so it can be posted to the UI thread.
 */
final class ViewCloseRunnable implements Runnable{

	private JFQ jsBridge;
	
	ViewCloseRunnable(JFQ jsBridge){
		this.jsBridge = jsBridge;
	}
	
	@Override
	public final void run() {
		jsBridge.host.close();
	}
}
