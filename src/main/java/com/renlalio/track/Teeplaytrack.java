/*
 * Starts AppsFlyer tracking with a key read from app resources and reports payments as a
 * "payCallback" event. The start, resume and login hooks do nothing.
 */
package com.renlalio.track;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class Teeplaytrack {
	static String GetTrackAppKey(Context context,String name)
	{
		// The resource is looked up by name at runtime; if no string resource has that name,
		// getIdentifier returns 0 and getString throws Resources.NotFoundException.
		return context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
	public static void initTrack(Activity activity) {
		Context ct=activity.getApplicationContext();
		// The key is set before sendTracking so the first report uses it.
		AppsFlyerLib.setAppsFlyerKey(GetTrackAppKey(ct,"TP_AFYER_DEV_KEY"));
		AppsFlyerLib.sendTracking(ct);
	}
	public static void onStart(Activity activity) {
	}
	public static void onResume(Activity activity) {
	}
	public static void onLogin(Context context, String userid) {
	}
	public static void payCallback(Context context, String userid, String orderid,String productid, double totalPrice, String currencyCode) {
		// AppsFlyerLib track
		AppsFlyerLib.setCurrencyCode(currencyCode);
		// totalPrice is divided by 100, so 499 is reported as "4.99" in the given currency.
		AppsFlyerLib.sendTrackingWithEvent(context, "payCallback", String.valueOf(totalPrice/100));
	}
}
