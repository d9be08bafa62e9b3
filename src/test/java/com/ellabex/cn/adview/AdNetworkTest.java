/*
 * Checks AdNetwork against the SdkTestBase server. It covers the ad request's query string and
 * JSON-to-Ad mapping, and that non-200, empty and truncated answers give null. It also checks the
 * report URL layout, the manifest permission check, and that Manager.setTest moves every AppConfig
 * URL to the test hosts.
 */
package com.ellabex.cn.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.ellabex.cn.ad.Ad;
import com.ellabex.cn.ad.AdNetwork;
import com.ellabex.cn.config.AppConfig;

import org.junit.Test;

public class AdNetworkTest extends SdkTestBase {

	@Test
	public void requestCarriesPublisherKeyAndFillsAd() throws Exception {
		serveAd(4);
		Manager.setPublishID("pub 9", activity);
		Ad ad = AdNetwork.requestAd(url + "/ad", activity, 2, "s1");
		// The space in the publisher key arrives as %20, and pkg is the test app's package.
		assertEquals("/ad?appkey=pub%209&spaceid=s1&adformat=2&pkg=com.ellabex.cn", waitRequest("/ad?appkey=pub"));
		assertEquals(7, ad.getId());
		assertEquals(4, ad.getAdType());
		assertEquals(url + "/pic.png", ad.getPictureUrl());
		assertEquals("a@b.cn", ad.getEmail());
		assertEquals("demo", ad.getAppName());
	}

	@Test
	public void failedAnswersGiveNoAd() throws Exception {
		// Each answer takes a different null path in requestAd: 500 makes get return null, while
		// the empty body and the truncated object make JSONObject throw.
		answer("/ad", 500, "{\"id\":7}".getBytes());
		assertNull(AdNetwork.requestAd(url + "/ad", activity, 1, "s1"));
		answer("/ad", 200, new byte[0]);
		assertNull(AdNetwork.requestAd(url + "/ad", activity, 1, "s1"));
		answer("/ad", 200, "{\"id\":".getBytes());
		assertNull(AdNetwork.requestAd(url + "/ad", activity, 1, "s1"));
	}

	@Test
	public void reportCarriesIdKeyAndFormat() throws Exception {
		AdNetwork.sendGetReport(url + "/show?", 12, "ic", 2, "int1002", activity);
		assertEquals("/show?id=12&icon=ic&adformat=2&appkey=int1002&pkg=com.ellabex.cn", waitRequest("/show?id=12"));
	}

	@Test
	public void missingPermissionsNameWhatTheManifestLacks() {
		// The test manifest requests all three permissions, so the result is empty with no
		// trailing space.
		assertEquals("", AdNetwork.getMissingPermissions(activity).toString());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
				new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };
		// Names keep the PERMISSIONS order, and each is followed by a space.
		assertEquals("android.permission.INTERNET android.permission.REQUEST_INSTALL_PACKAGES ",
				AdNetwork.getMissingPermissions(activity).toString());
	}

	@Test
	public void setTestSwitchesEveryUrl() {
		Manager.setTest(true);
		assertEquals("http://ga.a.test.example:90", AppConfig.adServerUrl);
		assertEquals("http://gs.a.test.example:90", AppConfig.statServerUrl);
		assertEquals("http://s.r.test.example:90", AppConfig.sdkServerUrl);
		assertEquals("http://c.r.test.example:90", AppConfig.configServerUrl);
		assertEquals("http://gaw.a.test.example:90", AppConfig.adWebUrl);
		assertEquals("http://al.a.test.example:90", AppConfig.analyticsUrl);
	}
}
