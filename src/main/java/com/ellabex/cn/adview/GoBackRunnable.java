package com.ellabex.cn.adview;

/**
 * Wraps goBack() on the host's adView in a Runnable so it can be posted to another thread.
 */
final class GoBackRunnable implements Runnable{

	private JFQ jifend;
	
	GoBackRunnable(JFQ jifend){
		this.jifend = jifend;
	}
	
	@Override
	public final void run() {
		jifend.host.adView.goBack();
	}
}
