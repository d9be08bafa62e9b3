/*
 * Shows banner ads inside a RelativeLayout. Construction resolves spaceId, from BANNER_SPACEID
 * manifest meta-data or from the argument, checks permissions through AdNetwork and starts a
 * request task on a new thread. That task fills adInfo and posts a view to handler, which replaces
 * this layout's children. listenerDispatcher forwards events to the BannerListener given to
 * setListener.
 */
package com.ellabex.cn.adview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellabex.cn.ad.Ad;
import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.tracker.BannerTracker;

public class BannerAdView extends RelativeLayout {

	public Handler handler;
	Context context;
	/**
	 * Written by the request task on its worker thread; null until an ad arrives.
	 */
	Ad     adInfo  = null;
	/**
	 * The request starts inside the constructor, so events can be dispatched from the worker
	 * thread before setListener is called.
	 */
	public BannerTracker listenerDispatcher = new BannerTracker();
    public String spaceId;
	
	public BannerAdView(Context context) {
		super(context);
		this.context = context;
		// The handler must exist before the thread starts, because the task posts to it.
		handler = new BannerMessageHandler(this);
		spaceId = readSpaceId(this.context);
		// An empty spaceId, from missing meta-data or a failed package lookup, starts no request
		// and only logs an error.
		if (!spaceId.equals("")) {
			  StringBuilder error;
		        
		        // A null or empty result from getMissingPermissions counts as nothing missing; any
		        // other text blocks the request and is shown in a long toast.
		        if (((error = AdNetwork.getMissingPermissions(this.context)) == null) || error.toString().equals("")) {
		            new Thread(new BannerAdRequestTask(this)).start();
		        }else{
		        	Toast.makeText(this.context, "请添加以下权限："+ error.toString(), Toast.LENGTH_LONG).show();
		        }
	    }else{
	    	Log.e("EXAMPLE SDKdemo_1.0.2", "请在AndroidMainfest.xml设置" + "BANNER_SPACEID");
	    }
		
	}
	
	public BannerAdView(Context context, String spaceId) {
		super(context);
		this.context = context;
		// This path does not read the manifest or test for an empty id; the given value reaches
		// BannerAdRequestTaskAlt unchanged.
		this.spaceId = spaceId;
		handler = new BannerMessageHandler(this);
			  StringBuilder error;
		        
		        if (((error = AdNetwork.getMissingPermissions(this.context)) == null) || error.toString().equals("")) {
		            new Thread(new BannerAdRequestTaskAlt(this)).start();
		        }else{
		        	Toast.makeText(this.context, "请添加以下权限："+ error.toString(), Toast.LENGTH_LONG).show();
		        }
		
	}





	public void setListener(BannerListener listener)
    {
        listenerDispatcher.setListener(listener);
    }
	
	public void onResume() {

	}

	public void onPause() {

	}
	
	/**
	   * Reads the BANNER_SPACEID meta-data set in the AndroidManifest.xml.
	   */
	  private static String readSpaceId(Context context) {
	    String data = "";
	    String packageName = context.getPackageName();

	    PackageManager pm = context.getPackageManager();
	    try {
	      ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
	      Bundle aBundle = ai.metaData;
	      if (aBundle != null) {
	        Object appKeyObject = aBundle.get("BANNER_SPACEID");
	        if (appKeyObject != null) {
	          data = appKeyObject.toString();
	        }
	      }
	    } catch (PackageManager.NameNotFoundException e) {
	      Log.i("SDK", "Could not read  meta-data from AndroidManifest.xml.");
	    }
	    return data;
	  }
	

}
