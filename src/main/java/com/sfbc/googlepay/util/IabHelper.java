/*
 * Wraps Google Play's in-app billing service: startSetup binds it and keeps the service only when
 * it supports the API version, launchPurchaseFlow starts a buy intent whose result the activity
 * must hand back through handleActivityResult, and the query and consume calls use the bound
 * service afterwards. Every purchase, bought or owned, passes verify against the configured RSA
 * public key before a listener or an Inventory sees it. Asynchronous results are posted to the
 * main looper. Calls other than startSetup and dispose need a successful setup first, and dispose
 * ends the helper for good.
 */
package com.sfbc.googlepay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds Google Play's billing service (version 3 of its API) and runs the in-app billing calls
 * through it. A purchase counts only when its signature checks out against the public key given
 * here (SHA1withRSA over the purchase data). Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0, 1 and 3 are the store's own response codes, passed through as they arrive; the
     * negative ones are raised only by this helper.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private static final String TAG = "IabHelper";
    /**
     * Every call asks about managed in-app items only, never subscriptions.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Passed to every service call, including the isBillingSupported check that decides whether
     * setup succeeds.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so the worker threads of queryInventoryAsync and consumeAsync hand
     * their listener calls back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set by dispose and never cleared, so a service connection that arrives afterwards is
     * ignored.
     */
    private boolean mDisposed = false;
    /**
     * Non-null only after isBillingSupported answered OK, until a disconnect or dispose; the other
     * calls use it as the sign that setup succeeded.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * The one pending purchase: launchPurchaseFlow records its request code and listener, and
     * handleActivityResult matches on both and clears the listener, so a second launch before a
     * result replaces the first listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Prefers the application context, so the binding and the helper do not keep an activity
        // alive.
        mContext = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the billing service; the listener hears whether in-app billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The explicit package restricts the bind to the Play Store's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Asked first so a device without the service is answered at once instead of waiting for a
        // connection that never comes.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls then fail as not set up until a new setup connects.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose reports nothing and leaves mService null.
                if (mDisposed) return;
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // The listener hears the raw response either way, but only OK leaves a usable
                // service; an exception while asking becomes -1001.
                if (response == BILLING_RESPONSE_RESULT_OK) mService = service;
                listener.onIabSetupFinished(new IabResult(response, "Setup: in-app billing v3 support"));
            }
        };
        // This failure is reported synchronously, inside startSetup, and clearing the connection
        // keeps dispose from unbinding a service that was never bound.
        if (services == null || services.isEmpty()
                || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // Unbinds only when a bind succeeded; clearing the purchase listener makes any late
        // purchase result return false from handleActivityResult.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Asks the store for a buy intent and starts it; the result comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // Thrown into the catch below, so an unset helper reports IABHELPER_UNKNOWN_ERROR to
            // the listener rather than to the caller.
            if (mService == null) throw new IllegalStateException("IAB helper is not set up.");
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // A non-OK code, for example for an unknown SKU, goes to the listener with the store's
            // code and leaves no pending purchase.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Recorded before the intent starts, because its result can only be matched once these
            // are set.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any failure, including one from starting the intent, drops the pending listener so
            // no later result reaches it.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Purchase failed: " + e), null);
        }
    }

    /** Returns false when the result is not this helper's (another request code). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or a result with no pending purchase, returns false so the
        // activity passes it on; clearing the listener before calling it means each purchase is
        // answered once.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Cancellation is checked before the data, since a canceled flow may return no intent.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        // A missing intent counts as a bad response; a bundle without RESPONSE_CODE counts as OK,
        // as getResponseCode decides.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // A missing data or signature string makes verify return false, so it is reported as
            // failed verification, not as a bad response.
            if (!verify(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(purchaseData, signature));
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e), null);
        }
        return true;
    }

    /**
     * The owned purchases whose signatures check out and, if asked, the details of those and of
     * moreSkus. Runs the store calls on the calling thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws Exception {
        if (mService == null) throw new IllegalStateException("IAB helper is not set up.");
        String packageName = mContext.getPackageName();
        Inventory inv = new Inventory();
        String continueToken = null;
        // The store returns owned purchases in pages; the loop repeats with each continuation
        // token until the store gives none.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
            checkResponse(owned, "getPurchases");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index; a purchase whose signature fails
            // verify is logged and left out instead of failing the query.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                else Log.w(TAG, "Owned purchase with a bad signature left out: " + data.get(i));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null);

        if (querySkuDetails) {
            // Owned SKUs come first and moreSkus are appended without duplicates: owned [coin]
            // with moreSkus [gem, coin] queries [coin, gem].
            ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus());
            if (moreSkus != null) {
                for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
            }
            // With nothing to ask about, the details call is skipped and the inventory holds
            // purchases only.
            if (!skus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                // A non-OK answer throws IllegalStateException naming the call and its code, which
                // reaches the caller.
                checkResponse(details, "getSkuDetails");
                for (String json : details.getStringArrayList("DETAILS_LIST")) inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return inv;
    }

    /** queryInventory with the owned products' details, on a worker thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    // Details are asked for owned SKUs only, since moreSkus is null.
                    inv = queryInventory(true, null);
                } catch (Exception e) {
                    // Every failure, including a non-OK store answer, is reported as
                    // IABHELPER_REMOTE_EXCEPTION with a null inventory.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    /** Consumes the purchase at the store, on a worker thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The store's answer becomes the result's code as it is; with no service set
                    // this throws and is reported as IABHELPER_REMOTE_EXCEPTION.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, "Consume " + purchase.getSku());
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming " + purchase.getSku() + ": " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * The key is decoded from X.509-encoded Base64 on each call; any failure, such as a bad key, a
     * null argument or malformed Base64, yields false instead of an exception, so callers treat it
     * as an unverified purchase.
     */
    private boolean verify(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature not verified: " + e);
            return false;
        }
    }

    private void checkResponse(Bundle bundle, String call) {
        int response = getResponseCode(bundle);
        // Used by queryInventory so a store failure aborts the whole query.
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IllegalStateException(call + " answered " + response);
    }

    /**
     * A missing code counts as OK, a number of any width is narrowed with intValue, and anything
     * else becomes IABHELPER_BAD_RESPONSE: a Long 7 gives 7, a String gives -1002.
     */
    private static int getResponseCode(Bundle bundle) {
        Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * Only the purchase launch logs through here; warnings and errors go to Log directly and are
     * not switched off.
     */
    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
