package com.renlalio.sfbc;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity. Its lifecycle drives the platform SDK, and activity results go to the
 * billing bridge first, which is how a Play purchase comes back.
 */
public class UnityPluginActivity extends UnityPlayerActivity {
	private static UnityPluginActivity mInstance = null;

	public static UnityPluginActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKInterface.getInstance().pauseSDK();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKInterface.getInstance().resumeSDK();
	}

	@Override
	protected void onDestroy() {
		SDKInterface.getInstance().destroySDK();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!UnityProxyCapcomIAB.HandleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
