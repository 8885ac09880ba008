/*
 * Checks the launch path and SDKInterface's calls into the platform and AppsFlyer, reading what
 * each received through TestSupport.log and what reached Unity through TestSupport.unity. Each
 * test resets the SDKInterface singleton and launches UnityPluginActivity from the package's
 * launch intent before taking the instance. Work that SDKInterface posts to the main looper, such
 * as starting tracking and answering payments, is only seen after idle.
 */
package com.renlalio.sfbc;

import static com.renlalio.sfbc.TestSupport.idle;
import static com.renlalio.sfbc.TestSupport.log;
import static com.renlalio.sfbc.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.renlalio.twsfbc.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** The start, the platform bridge and tracking, through the platform and AppsFlyer stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<UnityPluginActivity> controller;
	private SDKInterface sdk;

	@Before
	public void launch() throws Exception {
		// SDKInterface keeps its instance in a static field, which outlives one test's app.
		Field instance = SDKInterface.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(UnityPluginActivity.class, launcher).setup();
		sdk = SDKInterface.getInstance();
	}

	private void initAndLogin() {
		sdk.u3d_initSDK("Game", "OnLogin");
		idle();
		// Registering an account first makes the platform accept the login;
		// refusedLoginAnswersUnknown logs in without one.
		sdk.mRenlalio.registerAccount("u1", "tok", "Player");
		sdk.u3d_login("Game", "OnLogin");
	}

	@Test
	public void startsAsTheGameScreenThatDrivesTheSdk() {
		assertTrue(app instanceof SFSApplication);
		assertSame(controller.get(), UnityPluginActivity.getInstance());
		assertSame(controller.get(), UnityPlayer.currentActivity);
		sdk.u3d_initSDK("Game", "OnLogin");
		idle();
		// Driving the lifecycle shows the activity's pause, resume and destroy reaching the
		// platform SDK.
		controller.pause().resume().stop().destroy();
		assertTrue(log("Renlalio").containsAll(List.of("pause", "resume", "destroy")));
	}

	@Test
	public void initStartsTrackingWithTheKeyResourceAndTheSdkWithLogging() {
		sdk.u3d_initSDK("Game", "OnLogin");
		// Tracking starts only once the main looper runs, hence the empty log before idle.
		assertTrue(log("AppsFlyer").isEmpty());
		idle();
		String key = app.getString(R.string.TP_AFYER_DEV_KEY);
		assertEquals("install com.renlalio.twsfbc key=" + key, log("AppsFlyer").get(0));
		assertTrue(log("Renlalio").contains("log on"));
	}

	@Test
	public void loginAnswersTheSessionAndLogoutEndsIt() {
		initAndLogin();
		// Login answers the named object and method with 1 and the session token, account id and
		// user name, in that order.
		assertEquals("Game.OnLogin(1,tok,u1,Player)", unity().get(0));
		assertTrue(sdk.u3d_isLogined());
		assertEquals("u1", sdk.u3d_getAccountID());
		assertEquals("Player", sdk.u3d_getUserName());
		assertEquals("tok", sdk.u3d_getSessionID());

		sdk.u3d_logout(0);
		assertEquals("SDKInterface.LogoutFinish()", unity().get(1));
		assertFalse(sdk.u3d_isLogined());
		// Logout leaves an empty session id rather than null.
		assertEquals("", sdk.u3d_getSessionID());
	}

	@Test
	public void refusedLoginAnswersUnknown() {
		sdk.u3d_initSDK("Game", "OnLogin");
		idle();
		sdk.u3d_login("Game", "OnLogin");
		assertEquals("Game.OnLogin(0,unknown,unknown,unknown)", unity().get(0));
		assertFalse(sdk.u3d_isLogined());
	}

	@Test
	public void platformBuyFailsUnpaidAndSucceedsPaidWithTracking() {
		initAndLogin();
		sdk.u3d_buyAsyn("p1", "Gem", 1250, "hero", "Shop", "OnBuy");
		idle();
		assertEquals("Shop.OnBuy(fail)", unity().get(1));
		String payment = log("Renlalio").get(log("Renlalio").size() - 1);
		// The order id holds the product id followed by twelve digits; an unpaid order answers
		// fail and sends no tracking event.
		assertTrue(payment, payment.matches("payment 001001000p1\\d{12} 1250 SFBC_TW hero Gem"));
		assertTrue(log("AppsFlyer").stream().noneMatch(m -> m.startsWith("event")));

		sdk.mRenlalio.setPaid(true);
		sdk.u3d_buyAsyn("p1", "Gem", 1250, "hero", "Shop", "OnBuy");
		idle();
		assertEquals("Shop.OnBuy(success)", unity().get(2));
		// The amount 1250 is reported to AppsFlyer as 12.5, a hundredth of the amount passed to
		// u3d_buyAsyn.
		assertTrue(log("AppsFlyer").contains("event payCallback value=12.5 currency=TB key=" + app.getString(R.string.TP_AFYER_DEV_KEY)));
	}

	@Test
	public void buyBeforeLoginAnswersThisCall() {
		sdk.u3d_initSDK("Game", "OnLogin");
		idle();
		sdk.u3d_buyAsyn("p1", "Gem", 100, "hero", "Shop", "OnBuy");
		idle();
		// Without a login the call is answered with fail and no payment reaches the platform.
		assertEquals(List.of("Shop.OnBuy(fail)"), unity());
		assertTrue(log("Renlalio").stream().noneMatch(m -> m.startsWith("payment")));
	}

	@Test
	public void userCentreClosingAnswersItsCallback() {
		initAndLogin();
		sdk.u3d_openUsercenter("Menu", "OnClose");
		// Closing the user centre answers the callback named in the call, with no arguments.
		assertEquals("Menu.OnClose()", unity().get(1));
	}

	@Test
	public void facebookBindingReachesThePlatform() {
		initAndLogin();
		sdk.u3d_bindFacebook();
		assertTrue(log("Renlalio").contains("bind Facebook"));
	}

	@Test
	public void serverAndRoleReportsReachThePlatform() {
		initAndLogin();
		sdk.u3d_enterServer(7, "S7", "r9", "Hero", "1", "0", "0", "");
		sdk.u3d_creatRole(7, "S7", "r9", "Hero", "1", "0", "0", "");
		// Both reports carry the logged-in account and session with the role and server; role
		// creation repeats the role id and adds the name.
		assertTrue(log("Renlalio").contains("enter server u1,tok,r9,7,S7"));
		assertTrue(log("Renlalio").contains("create role u1,tok,r9,7,S7,r9,Hero"));
	}

	@Test
	public void installReferrerGoesToAppsFlyerAndKeepsThirtyCharacters() {
		Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		app.sendBroadcast(broadcast);
		idle();
		// A referrer broadcast reaches AppsFlyer even without a referrer extra, and then nothing
		// is stored.
		assertTrue(log("AppsFlyer").get(0).startsWith("broadcast com.android.vending.INSTALL_REFERRER"));
		assertNull(app.getSharedPreferences("renlalio", 0).getString("referrer", null));

		app.sendBroadcast(broadcast.putExtra("referrer", "utm_source=ads&utm_medium=banner&utm_term=x"));
		idle();
		// The longer referrer is stored cut to its first 30 characters.
		assertEquals("utm_source=ads&utm_medium=bann", app.getSharedPreferences("renlalio", 0).getString("referrer", null));
	}
}
