// Stand-in for Google Play's billing service, bound by tests and the example in Robolectric's place
// of the Play Store. It knows the products its caller adds, refuses a buy intent for others, lists
// what is owned and consumes it. It answers unpaid: nothing is owned until the caller puts a
// purchase there (data and signature made with the caller's own key). It ships no key.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private final Context mContext;
	private final Map<String, String> mDetails = new LinkedHashMap<String, String>();
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	public BillingServiceStandIn(Context context) {
		mContext = context;
	}

	public void addProduct(String sku, String price) throws JSONException {
		mDetails.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
				.put("title", sku).toString());
	}

	/** Owns the purchase that the data (Play's purchase JSON) describes. */
	public synchronized void own(String purchaseData, String signature) throws JSONException {
		mOwned.put(new JSONObject(purchaseData).getString("productId"), new String[] { purchaseData, signature });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mDetails.containsKey(sku)) details.add(mDetails.get(sku));
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mDetails.containsKey(sku)) return response(4);
		if (mOwned.containsKey(sku)) return response(7);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
			items.add(owned.getKey());
			data.add(owned.getValue()[0]);
			signatures.add(owned.getValue()[1]);
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
			try {
				if (new JSONObject(owned.getValue()[0]).optString("purchaseToken").equals(purchaseToken)) {
					mOwned.remove(owned.getKey());
					return 0;
				}
			} catch (JSONException e) {
				return 6;
			}
		}
		return 8;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
