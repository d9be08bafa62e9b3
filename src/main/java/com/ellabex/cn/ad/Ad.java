/*
 * Holds the fields of one ad response. Other classes in the com.ellabex.cn.ad package fill the
 * fields directly. Public code reads a subset of them through final getters: id, type, icon,
 * picture, click and skip URLs, contact details, message and app name. Fields such as mode,
 * network, priority, timeout and winBid have no getter, so outside the package they show up only
 * in toString().
 */
package com.ellabex.cn.ad;

/**
 * One ad response; fields are package-private so only com.ellabex.cn.ad fills them, and getters
 * expose only some.
 */
public final class Ad {
	
	public final String getIcon() {
		return this.icon;
	}

	public final int getId() {
		return this.id;
	}

	public final int getAdType() {
		return this.adType;
	}

	public final String getSkipUrl() {
		return this.skipUrl;
	}

	public final String getPictureUrl() {
		return this.pictureUrl;
	}

	public final String getPhone() {
		return this.phone;
	}

	public final String getEmail() {
		return this.email;
	}

	public final String getMessage() {
		return this.message;
	}

	public final String getAppName() {
		return this.appName;
	}
	
	public final String getClickUrl() {
		return this.clickUrl;
	}
	
	int mode;
	
	int network;
	
	int inlineType;
	
	String category;
	
	String clickType;
	
	int id;
	
	int timeout;
	
	int adType;
	
	int priority;
	
	String skipUrl;
	
	String deviceCode;
	
	String pictureUrl;
	
	String sizeSpec;
	
	int imageWidth;
	
	String phone;
	
	String email;
	
	String message;
	
	String appName;
	
	String packageName;
	
	String clickUrl;
	
	int winBid;
	
	String mode2;
	
	String icon;

	@Override
	public final String toString() {
		// Each field is printed under a short tag rather than its name. The trailing ste and st
		// entries are constant zeros with no matching field.
		return "Ad [m=" + mode + ", n=" + network + ", il=" + inlineType + ", cc=" + category + ", cl=" + clickType + ", id=" + id + ", t=" + timeout + 
				", a=" + adType + ", pr=" + priority + ", sk=" + skipUrl + ", dc=" + deviceCode + ", pi=" + pictureUrl + ", ss=" + sizeSpec + ", iw=" + imageWidth + 
				", ph=" + phone + ", em=" + email + ", me=" + message + ", an=" + appName + ", pn=" + packageName + 
				", cu=" + clickUrl + ", wb=" + winBid +", mo="+mode2+", ic="+icon+", ste=" + 0 + ", st=" + 0 + "]";
	}
}
