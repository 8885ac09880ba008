// Stand-in for the publisher's platform SDK (sign-in, payment, user centre), which can't be had here.
// Sign-in answers the account its caller registered, else fails. Payment answers unpaid unless the
// caller set it paid. The user centre closes at once. Everything else logs under the tag "Renlalio".
package com.renlalio.main;

import android.app.Activity;
import android.util.Log;

import com.renlalio.login.IPlatformResult;
import com.renlalio.pay.TP_Pay;

public class Renlalio {
	private static final String TAG = "Renlalio";
	private final IPlatformResult mResult;
	private String[] mAccount;
	private boolean mPaid = false;

	public Renlalio(Activity activity, IPlatformResult result, boolean isReal) {
		mResult = result;
		Log.i(TAG, "created for " + activity.getPackageName() + (isReal ? " (live)" : " (test)"));
	}

	/** The account that the next sign-in answers. */
	public void registerAccount(String userId, String token, String userName) {
		mAccount = new String[] { userId, token, userName };
	}

	/** Whether payments go through; they don't until this is called. */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public void setOpenLog(boolean open) {
		Log.i(TAG, "log " + (open ? "on" : "off"));
	}

	public void onCreate() {
		if (mAccount == null) {
			mResult.loginResult(false, null, null, null);
		} else {
			mResult.loginResult(true, mAccount[0], mAccount[1], mAccount[2]);
		}
	}

	public void payment(String tradeId, int price, String gameCode, String roleId, String goodName, TP_Pay pay) {
		Log.i(TAG, "payment " + tradeId + " " + price + " " + gameCode + " " + roleId + " " + goodName);
		pay.payBefore();
		pay.payAfter(mPaid);
	}

	public void openUserManager() {
		Log.i(TAG, "user centre");
		mResult.closeGame();
	}

	public void bindFB() {
		Log.i(TAG, "bind Facebook");
	}

	public void sendCPUserId(String userId, String token, String roleId, String serverId, String serverName) {
		Log.i(TAG, "enter server " + userId + "," + token + "," + roleId + "," + serverId + "," + serverName);
	}

	public void sendCPRole(String userId, String token, String roleId, String serverId, String serverName,
			String roleId2, String roleName) {
		Log.i(TAG, "create role " + userId + "," + token + "," + roleId + "," + serverId + "," + serverName + ","
				+ roleId2 + "," + roleName);
	}

	public void onPause() {
		Log.i(TAG, "pause");
	}

	public void onResume() {
		Log.i(TAG, "resume");
	}

	public void onDestroy() {
		Log.i(TAG, "destroy");
	}
}
