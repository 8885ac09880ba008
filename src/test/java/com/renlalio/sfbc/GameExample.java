package com.renlalio.sfbc;

import static com.renlalio.sfbc.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;

/**
 * The start: does Unity's part and no more. It launches the game's activity under Robolectric, binds
 * the stand-in billing service, makes the calls a game makes and prints every message that reaches
 * Unity. Run it by name: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() throws Exception {
		UnityPluginActivity activity = Robolectric.buildActivity(UnityPluginActivity.class).setup().get();
		BillingServiceStandIn store = TestSupport.bindStore(activity.getApplication());
		store.addProduct("gem_100", "NT$30");
		store.addProduct("gem_500", "NT$150");

		SDKInterface sdk = SDKInterface.getInstance();
		sdk.u3d_initSDK("SDKInterface", "OnLogin");
		idle();
		sdk.mRenlalio.registerAccount("u1001", "token-abc", "Player1");
		sdk.u3d_login("SDKInterface", "OnLogin");
		sdk.u3d_buyAsyn("gem_100", "100 gems", 30, "Hero", "SDKInterface", "OnPay");
		idle();
		sdk.u3d_enterServer(1, "Server 1", "r1", "Hero", "1", "0", "0", "");
		sdk.u3d_openUsercenter("SDKInterface", "OnUserCenterClosed");
		sdk.u3d_logout(0);

		// This run completes no purchase, so a throwaway key serves.
		String publicKey = Base64.encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		UnityProxyCapcomIAB.Setup(publicKey, "IAB");
		idle();
		UnityProxyCapcomIAB.AddProduct("gem_100");
		UnityProxyCapcomIAB.AddProduct("gem_500");
		UnityProxyCapcomIAB.RequestCheckProduct();
		String price = UnityProxyCapcomIAB.GetProductPrice("gem_500");
		UnityProxyCapcomIAB.Buy("gem_100");
		shadowOf(activity).callOnActivityResult(InAppBillingLibrary.RC_REQUEST, Activity.RESULT_CANCELED, null);

		for (String message : TestSupport.unity()) System.out.println("Unity <- " + message);
		System.out.println("Unity <- IsUseInAppBilling() = " + UnityProxyCapcomIAB.IsUseInAppBilling()
				+ ", GetProductPrice(gem_500) = " + price);
	}
}
