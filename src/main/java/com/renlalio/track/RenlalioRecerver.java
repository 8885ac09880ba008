/*
 * Passes each received broadcast to AppsFlyer, then saves the "referrer" extra, if present, into
 * the "renlalio" preferences.
 */
package com.renlalio.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;

public class RenlalioRecerver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// 转发给AppsFlyer
		new AppsFlyerLib().onReceive(context, intent);
		
		//第三方回调监听器中读取除appsflyer外的其他回调代码

		String ref = intent.getStringExtra("referrer");
		if(ref!=null)
		{
			 SharedPreferences sp = context.getSharedPreferences("renlalio",Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = sp.edit();
			 // At most 30 characters are kept: a 45-character referrer stores its first 30, and a
			 // 12-character one is stored whole.
			 editor.putString("referrer", ref.substring(0, Math.min(30, ref.length())));
			 editor.commit();
		}
	}

}
