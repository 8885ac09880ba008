package com.renlalio.track;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class Teeplaytrack {
	static String GetTrackAppKey(Context mContext,String name)
	{
		// getIdentifier returns 0 for a missing name, and getString(0) then throws
		// Resources.NotFoundException.
		String appkey=mContext.getResources().getString(mContext.getResources().getIdentifier(name, "string", mContext.getPackageName()));
		return appkey;
	}
	public static void initTrack(Activity mContext) {
		// The application context is used so the Activity is not held.
		Context ct=mContext.getApplicationContext();
		AppsFlyerLib.setAppsFlyerKey(GetTrackAppKey(ct,"TP_AFYER_DEV_KEY"));
		AppsFlyerLib.sendTracking(ct);
	}
	public static void onStart(Activity mContext) {
	}
	public static void onResume(Activity mContext) {
	}
	public static void onLogin(Context mContext, String userid) {
	}
	public static void payCallback(Context mContext, String userid, String orderid,String productid, double totalPrice, String Currencycode) {
		double count=totalPrice/100;
		
		// AppsFlyerLib track
		AppsFlyerLib.setCurrencyCode(Currencycode);
		AppsFlyerLib.sendTrackingWithEvent(mContext, "payCallback", String.valueOf(count));
	}
}
