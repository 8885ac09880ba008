/*
 * Drives UnityProxyCapcomIAB as the game would, with a BillingServiceStandIn bound as Play's
 * billing service and purchases signed by a key pair made in the test. Each test checks the
 * messages recorded for Unity through TestSupport.unity, running the main looper with idle or
 * polling with await where the bridge answers from a worker thread. A purchase counts only when
 * signed by the private half of the key whose public half went to Setup, so signing with another
 * pair exercises the verification failure.
 */
package com.renlalio.sfbc;

import static com.renlalio.sfbc.TestSupport.await;
import static com.renlalio.sfbc.TestSupport.idle;
import static com.renlalio.sfbc.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

/** The Play billing bridge, against the stand-in billing service. */
@RunWith(RobolectricTestRunner.class)
public class BillingBridgeTest {
	/**
	 * Made once for the class and shared by every test; publicKey is the X.509 encoding in
	 * unwrapped Base64, the form IabHelper decodes.
	 */
	private static KeyPair keys;
	private static String publicKey;
	private UnityPluginActivity activity;
	private BillingServiceStandIn store;

	@BeforeClass
	public static void makeKeys() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	@Before
	public void launch() {
		// setup runs the activity through create, start and resume, so
		// UnityPluginActivity.getInstance points at it.
		activity = Robolectric.buildActivity(UnityPluginActivity.class).setup().get();
	}

	@After
	public void destroy() {
		// Tears the bridge down after each test so the next Setup starts from an unset bridge.
		UnityProxyCapcomIAB.Destroy();
	}

	private void setupWithStore() throws Exception {
		// The store is bound before Setup, and idle then delivers the service connection so setup
		// can finish; without a bound store setup fails.
		store = TestSupport.bindStore(activity.getApplication());
		store.addProduct("gem", "$0.99");
		store.addProduct("coin", "$1.99");
		UnityProxyCapcomIAB.Setup(publicKey, "Shop");
		idle();
	}

	/** Play's purchase data for the product and its signature by the given key. */
	private static String[] purchase(String sku, KeyPair by) throws Exception {
		// The token goes under purchaseToken, which Purchase reads when token is absent; the
		// signing algorithm matches IabHelper.verify.
		String json = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku)
				.put("purchaseTime", 1700000000000L).put("developerPayload", "payload").toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(by.getPrivate());
		signature.update(json.getBytes("UTF-8"));
		return new String[] { json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP) };
	}

	/** Puts a purchase signed with the test's key into the store. */
	private String[] ownSigned(String sku) throws Exception {
		String[] owned = purchase(sku, keys);
		store.own(owned[0], owned[1]);
		return owned;
	}

	private void storeReturns(int resultCode, String[] purchase) {
		// RESPONSE_CODE 0 leaves the activity result code and the signature to decide the outcome.
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0);
		if (purchase != null) data.putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		// Goes through the activity's onActivityResult with the bridge's request code, the same
		// path a real purchase result takes.
		shadowOf(activity).callOnActivityResult(InAppBillingLibrary.RC_REQUEST, resultCode, data);
	}

	private static String purchased(String sku, String transaction, String[] purchase) {
		// The expected message carries the signature with + and / swapped for - and _, as
		// Purchase.getWebSafeSignature gives it.
		return "Shop.DidFinishedInAppPurchase(android," + sku + "," + transaction + ","
				+ purchase[1].replace('+', '-').replace('/', '_') + "," + purchase[0] + ")";
	}

	private boolean storeOwns(String sku) {
		// Asks the store directly, bypassing the bridge, whether it still holds the product.
		return store.getPurchases(3, activity.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(sku);
	}

	@Test
	public void setupBindsPlayBillingAndDestroyLetsItStartAfresh() throws Exception {
		setupWithStore();
		assertTrue(UnityProxyCapcomIAB.IsUseInAppBilling());
		UnityProxyCapcomIAB.Destroy();
		assertFalse(UnityProxyCapcomIAB.IsUseInAppBilling());
		UnityProxyCapcomIAB.Setup(publicKey, "Shop");
		idle();
		assertTrue(UnityProxyCapcomIAB.IsUseInAppBilling());
	}

	@Test
	public void withoutBillingServiceEverythingFailsQuietly() {
		assertFalse(UnityProxyCapcomIAB.Buy("gem"));
		UnityProxyCapcomIAB.Setup(publicKey, "Shop");
		idle();
		assertFalse(UnityProxyCapcomIAB.IsUseInAppBilling());
		UnityProxyCapcomIAB.Buy("gem");
		UnityProxyCapcomIAB.RequestCheckProduct();
		assertEquals(List.of("Shop.DidFailedInAppPurchase(SKErrorDefault)", "Shop.DidFailedCheckProduct()"), unity());
		assertFalse(UnityProxyCapcomIAB.UserTransactionKey());
	}

	@Test
	public void checkProductsGivesEachListedPriceAndReportsOwnedItems() throws Exception {
		setupWithStore();
		String[] owned = ownSigned("coin");
		UnityProxyCapcomIAB.AddProduct("gem");
		// unknown has no store details, so its price is empty, yet it counts as enabled because it
		// was added; other never was.
		UnityProxyCapcomIAB.AddProduct("unknown");
		UnityProxyCapcomIAB.AddProduct("coin");
		UnityProxyCapcomIAB.RequestCheckProduct();
		// The owned coin is reported as a purchase with transaction id 0 before the check ends.
		assertEquals(List.of(purchased("coin", "0", owned), "Shop.DidFinishedCheckProduct()"), unity());
		assertEquals("$0.99", UnityProxyCapcomIAB.GetProductPrice("gem"));
		assertEquals("", UnityProxyCapcomIAB.GetProductPrice("unknown"));
		assertEquals("$1.99", UnityProxyCapcomIAB.GetProductPrice("coin"));
		assertTrue(UnityProxyCapcomIAB.IsProductEnable("unknown"));
		assertFalse(UnityProxyCapcomIAB.IsProductEnable("other"));
	}

	@Test
	public void buyReportsASignedPurchaseThroughTheActivity() throws Exception {
		setupWithStore();
		assertTrue(UnityProxyCapcomIAB.Buy("gem", "payload"));
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		// The key is held while the purchase is pending.
		assertTrue(UnityProxyCapcomIAB.UserTransactionKey());
		String[] bought = purchase("gem", keys);
		storeReturns(Activity.RESULT_OK, bought);
		assertEquals(List.of(purchased("gem", "0", bought)), unity());
	}

	@Test
	public void buyFailuresTellCancelFromOtherFailuresAndClearTheKey() throws Exception {
		setupWithStore();
		UnityProxyCapcomIAB.Buy("gem");
		storeReturns(Activity.RESULT_CANCELED, null);
		assertFalse(UnityProxyCapcomIAB.UserTransactionKey());
		// The store refuses a buy intent for an unknown SKU, and a purchase signed by a fresh key
		// fails verification; both give SKErrorDefault.
		UnityProxyCapcomIAB.Buy("unknown");
		UnityProxyCapcomIAB.Buy("gem");
		storeReturns(Activity.RESULT_OK, purchase("gem", KeyPairGenerator.getInstance("RSA").generateKeyPair()));
		assertEquals(List.of("Shop.DidFailedInAppPurchase(SKErrorPaymentCancelled)",
				"Shop.DidFailedInAppPurchase(SKErrorDefault)", "Shop.DidFailedInAppPurchase(SKErrorDefault)"), unity());
		assertFalse(UnityProxyCapcomIAB.UserTransactionKey());
	}

	@Test
	public void finishBuyConsumesThePurchaseAndIgnoresUnknownIds() throws Exception {
		setupWithStore();
		ownSigned("coin");
		UnityProxyCapcomIAB.AddProduct("coin");
		UnityProxyCapcomIAB.RequestCheckProduct();
		// An id no purchase was reported under is ignored; 0 is the coin's id from the check
		// above.
		UnityProxyCapcomIAB.FinishBuy("5");
		UnityProxyCapcomIAB.FinishBuy("0");
		// Consumption runs on a worker thread, so the test polls until the store drops the coin.
		await(() -> !storeOwns("coin"));
		assertFalse(storeOwns("coin"));
	}

	@Test
	public void restoreReportsOwnedPurchasesAgain() throws Exception {
		setupWithStore();
		String[] owned = ownSigned("gem");
		UnityProxyCapcomIAB.RestoreTransactions();
		// The query runs on a worker thread; the check-finished message arrives before the owned
		// purchase is reported.
		await(() -> unity().size() == 2);
		assertEquals(List.of("Shop.DidFinishedCheckProduct()", purchased("gem", "0", owned)), unity());
	}

	@Test
	public void transactionKeyOutlivesTheBridgeUntilCleared() throws Exception {
		setupWithStore();
		UnityProxyCapcomIAB.Buy("gem");
		UnityProxyCapcomIAB.Destroy();
		UnityProxyCapcomIAB.Setup(publicKey, "Shop");
		// The key set by Buy survives Destroy and a new Setup; only ClearUserTransactionKey
		// removes it.
		assertTrue(UnityProxyCapcomIAB.UserTransactionKey());
		UnityProxyCapcomIAB.ClearUserTransactionKey();
		assertFalse(UnityProxyCapcomIAB.UserTransactionKey());
	}

	@Test
	public void complainShowsAnAlertOnTheUiThread() throws Exception {
		InAppBillingLibrary library = new InAppBillingLibrary();
		library.setup(activity, "device", publicKey);
		// complain is called off the main thread, and the dialog is only shown once idle runs the
		// main looper.
		Thread worker = new Thread(() -> library.complain("Billing", "Store unavailable"));
		worker.start();
		worker.join();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Store unavailable", shadowOf(dialog).getMessage());
	}
}
