/*
 * Static helpers that configure the SDK: storing the publisher id in shared preferences and
 * pointing the AppConfig server addresses at test hosts.
 */
package com.ellabex.cn.adview;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellabex.cn.config.AppConfig;

public class Manager {

  /**
   * 设置appkey
   * @param publishID
   * @param context
   */
  public static void setPublishID(String publishID, Context context) {
    // Goes into the same "appkey" file where the ad views store their space ids under their own
    // keys.
    SharedPreferences sharedPref = context.getSharedPreferences("appkey", Context.MODE_PRIVATE);
    sharedPref.edit().putString("appkey", publishID).commit();
  }
  
  /**
   * Switches all server URLs to the test servers.
   *
   * @param isTest
   */
  public static void setTest(boolean isTest) {
    // Passing false leaves the current URLs untouched. Request tasks read AppConfig when they run,
    // so call this before creating any view.
    if (isTest) {
      AppConfig.adServerUrl = "http://ga.a.test.example:90";
      AppConfig.statServerUrl = "http://gs.a.test.example:90";
      AppConfig.sdkServerUrl = "http://s.r.test.example:90";
      AppConfig.configServerUrl = "http://c.r.test.example:90";
      AppConfig.adWebUrl = "http://gaw.a.test.example:90";
      AppConfig.analyticsUrl = "http://al.a.test.example:90";
    }
  }
}
