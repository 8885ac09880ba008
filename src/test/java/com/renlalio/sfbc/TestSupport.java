package com.renlalio.sfbc;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the Play Store's and Unity's parts around the plug-in, for the tests and the example. */
final class TestSupport {
	private TestSupport() {}

	/** Installs the stand-in billing service where the helper looks for Play's. */
	static BillingServiceStandIn bindStore(Application app) {
		BillingServiceStandIn store = new BillingServiceStandIn(app);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(intent.getAction()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, store);
		return store;
	}

	/** The messages that reached Unity, as "object.method(text)". */
	static List<String> unity() {
		return log("Unity");
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper until the worker threads' results make done true, 5 seconds at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
