// Stand-in for the AppsFlyer tracking SDK (the registry's versions have another API): the members
// the plug-in calls. It sends nothing; it logs under the tag "AppsFlyer" what it would send.
package com.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static String devKey;
	private static String currencyCode = "USD";

	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "broadcast " + intent.getAction() + " " + intent.getExtras());
	}

	public static void setAppsFlyerKey(String key) {
		devKey = key;
	}

	public static void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "install " + context.getPackageName() + " key=" + devKey);
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		Log.i(TAG, "event " + event + " value=" + value + " currency=" + currencyCode + " key=" + devKey);
	}
}
