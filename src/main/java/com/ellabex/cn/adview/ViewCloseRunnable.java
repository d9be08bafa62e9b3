package com.ellabex.cn.adview;

/**
 * Wraps host.close() in a Runnable so it can be posted to another thread.
 */
final class ViewCloseRunnable implements Runnable{

	private JFQ jifend;
	
	ViewCloseRunnable(JFQ jifend){
		this.jifend = jifend;
	}
	
	@Override
	public final void run() {
		jifend.host.close();
	}
}
