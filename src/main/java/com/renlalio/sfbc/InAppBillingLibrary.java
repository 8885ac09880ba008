/*
 * Wraps an IabHelper to set up in-app billing, run purchases, list owned items and read product
 * prices for one activity. setup creates the helper and starts its asynchronous setup, and
 * purchases launched with RC_REQUEST finish only after the host passes activity results to
 * onActivityResult. Each purchase that completes or is found owned is appended to mTransaction and
 * reported to the ObserverListener with its list index as a transaction string, and finishBuy
 * takes that string back to consume the purchase. requestCheckProduct queries ProductList
 * synchronously and fills ProductPrice at matching indexes, which isProductEnable and
 * getProductPrice then read.
 */
package com.renlalio.sfbc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sfbc.googlepay.util.IabHelper;
import com.sfbc.googlepay.util.IabResult;
import com.sfbc.googlepay.util.Inventory;
import com.sfbc.googlepay.util.Purchase;
import com.sfbc.googlepay.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingLibrary {
    /**
     * Request code for every purchase flow started here; the activity result carrying it must
     * reach onActivityResult for the purchase listener to fire.
     */
    static final int RC_REQUEST = 10001;
    private static final String TAG = "inAppBillingLibrary";
    protected static final String INAPP_TYPE_UNCONSUMABLE = "unconsumable";

    private Activity mParent = null;
    private Handler mHandler = null;
    private IabHelper mHelper = null;

    private String mDeviceName = "";
    private String mPubKey = "";

    private boolean mSetupIsEnd = false;
    private boolean mCanBilling = false;

    /**
     * Purchases in the order they were reported. A purchase's index here is the transaction string
     * passed to purchased and later accepted by finishBuy; entries are only added, so indexes stay
     * stable.
     */
    private List<Purchase> mTransaction = new ArrayList<Purchase>();

    private Inventory mInventory = null;

    /**
     * Product IDs to query; after requestCheckProduct, ProductPrice holds a price or "" at the
     * same index for each of them.
     */
    private List<String> ProductList = null;
    private List<String> ProductPrice = null;

    private ObserverListener mListener = null;

    /**
     * Receives store outcomes; in the shown callers purchased always gets quantity 1 and the
     * purchase's index in mTransaction as its transaction string.
     */
    public interface ObserverListener {
        public void productCheckResult(String message);
        public void productCheckFailed(String message);
        public void purchased(
                String productId,
                int quantity,
                long purchaseTime,
                String developerPayload,
                Purchase purchase,
                String transaction);
        public void failed(
                IabResult result);
        public void cancelled(
                IabResult result);
        public void refunded(
                String productId,
                int quantity,
                long purchaseTime,
                String developerPayload);
    }

    /**
     * Only the first call takes effect until destroy clears mParent; a repeated call still sets
     * mSetupIsEnd to false and then returns.
     */
    public void setup(Activity activity, String deviceName, String pubKey) {
        mSetupIsEnd = false;

        if(mParent != null) {
            return;
        }

        mParent = activity;

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // Bound to the main looper, so runnables posted by complain run on the UI thread whichever
        // thread called setup.
        mHandler = new Handler(Looper.getMainLooper ());

        mDeviceName = deviceName;
        mPubKey = pubKey;

        // Replaces any list built by addProduct before setup, so products must be added after this
        // call.
        ProductList = new ArrayList<String>();
        ProductPrice = new ArrayList<String>();

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mParent, mPubKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // On a failed setup both flags stay false, so canBilling reports false; the listener is
        // told nothing either way.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }

                mSetupIsEnd = true;
                mCanBilling = true;

                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
        Log.d(TAG, "Finish setup.");
    }

    /**
     * mHandler exists only after setup, so this must not be called before it; the dialog is posted
     * so it shows on the UI thread.
     */
    public void complain(String title, String message) {
        Log.e(TAG, title + ":" + message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                alert(title, message);
            }
        });
    }

    public void alert(String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mParent);
        // An empty title leaves the dialog without a title.
        if(!"".equals(title)){
            bld.setTitle(title);
        }
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    public void destroy() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        mParent = null;
    }

    /**
     * Returns what the helper reports about handling the result; the host activity should treat
     * the result itself only when this returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)  {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        }
        else {
            return true;
        }
    }


    public void setObserverListener(ObserverListener listener){
        if( listener == null ){
            Log.d(TAG, "setObserverListener as NULL");
        }else {
            Log.d(TAG, "setObserverListener");
        }
        mListener = listener;
    }

    /**
     * Same launch as requestPurchase without logging; transaction is the helper's last argument,
     * and the outcome arrives at mPurchaseFinishedListener.
     */
    public void requestPurchaseOnUI(String product, String transaction){
        mHelper.launchPurchaseFlow(mParent, product, RC_REQUEST,
                mPurchaseFinishedListener, transaction);
    }

    /**
     * Always returns true; success or failure is reported later through the listener.
     */
    public boolean requestPurchase(String product, String transaction) {
        Log.d(TAG, "Launching purchase flow for " + product);

        mHelper.launchPurchaseFlow(mParent, product, RC_REQUEST,
                mPurchaseFinishedListener, transaction);

        return true;
    }

    /**
     * Reports owned purchases again through mGotInventoryListener, once the store answers.
     */
    public void restoreTransactions() {
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                if(mListener != null) mListener.productCheckFailed("");
                return;
            }

            mInventory = inventory;
            mListener.productCheckResult("");

            List<String> list = inventory.getAllOwnedSkus();
            for (int i=0; i<list.size(); i++) {
                if(inventory.hasDetails(list.get(i))){
                    SkuDetails details = inventory.getSkuDetails(list.get(i));
                    // Only items with details whose type is "inapp" are reported; owned items of
                    // other types or without details are skipped.
                    if(details.getType().equals("inapp")){
                        Purchase purchase = inventory.getPurchase(list.get(i));
                        int index = mTransaction.size();
                        mTransaction.add(purchase);
                        mListener.purchased(
                                purchase.getSku(),
                                1,
                                purchase.getPurchaseTime(),
                                purchase.getDeveloperPayload(),
                                purchase,
                                String.valueOf(index));
                    }
                }
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                // The user-cancel response and response 64531 go to cancelled; every other failure
                // goes to failed.
                if( result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED || result.getResponse() == 64531 ){
                    if(mListener != null) mListener.cancelled(result);
                }else {
                    if (mListener != null) mListener.failed(result);
                }
                return;
            }

            Log.d(TAG, "purchase successful.");

            // With two purchases already recorded, this one lands at index 2 and is reported with
            // transaction "2".
            int index = mTransaction.size();
            mTransaction.add(purchase);
            mListener.purchased(
                    purchase.getSku(),
                    1,
                    purchase.getPurchaseTime(),
                    purchase.getDeveloperPayload(),
                    purchase,
                    String.valueOf(index));
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // The outcome is only logged; the listener is not told whether consumption succeeded.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(TAG, "End consumption flow.");
            }
        }
    };

    /**
     * Duplicates are kept; lookups by ID use the first match.
     */
    public void addProduct(String productId)
    {
        if(ProductList == null){
            ProductList = new ArrayList<String>();
        }
        ProductList.add(productId);
    }

    public boolean canBilling()
    {
        return mCanBilling;
    }

    // Get all available a product list & check possession
    public void requestCheckProduct() {
        Log.d(TAG, "requestCheckProduct");
        try {
            // Blocks the calling thread while details for every listed product are fetched; any
            // exception reports productCheckFailed and leaves ProductPrice as it was.
            mInventory = mHelper.queryInventory(true, ProductList);
        } catch (Exception ex) {
            Log.e(TAG, "requestCheckProduct: " + ex);
            if(mListener != null) mListener.productCheckFailed("");
            return;
        }

        // ProductPrice gets one entry per listed product, in ProductList order: the price, or ""
        // for a product without details.
        ProductPrice = new ArrayList<String>();
        // Example: for ProductList ["a","b"] where only "a" has details, ProductPrice becomes
        // [price of "a", ""].
        for(int i = 0;i < ProductList.size(); i++){
            if(mInventory.hasDetails(ProductList.get(i))){
                SkuDetails details = mInventory.getSkuDetails(ProductList.get(i));

                Log.d(TAG, "INVENTORY Details : " + details);
                ProductPrice.add(details.getPrice());
            } else {
                ProductPrice.add("");
            }
        }

        // Owned "inapp" items are reported the same way as in mGotInventoryListener and are
        // appended to mTransaction again on every check.
        List<String> list = mInventory.getAllOwnedSkus();
        for (int i=0; i<list.size(); i++) {
            if(mInventory.hasDetails(list.get(i))){
                SkuDetails details = mInventory.getSkuDetails(list.get(i));
                if(details.getType().equals("inapp")){
                    Purchase purchase = mInventory.getPurchase(list.get(i));
                    Log.d(TAG, "INVENTORY Price : " + details.getPrice());
                    int index = mTransaction.size();
                    mTransaction.add(purchase);
                    mListener.purchased(
                            purchase.getSku(),
                            1,
                            purchase.getPurchaseTime(),
                            purchase.getDeveloperPayload(),
                            purchase,
                            String.valueOf(index));
                }
            }

        }

        // Unlike the inventory listener, the check result is reported here after the owned
        // purchases.
        mListener.productCheckResult("");
    }

    /**
     * A non-numeric ID makes parseInt throw; an index at or beyond the list size is ignored.
     */
    public void finishBuy(String transactionId){
        Log.d(TAG, "finishBuy");
        int index = Integer.parseInt(transactionId);
        if(index < mTransaction.size())
        {
            Purchase purchase = mTransaction.get(index);
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    }

    /**
     * True for any listed product, whether or not the store returned details for it.
     */
    public boolean isProductEnable(String pProductId)
    {
        Log.d(TAG, "isProductEnable : " + pProductId);

        for (int i=0; i < ProductList.size(); i++){
            if(ProductList.get(i).equals(pProductId)){
                Log.d(TAG, "isProductEnable : ENABLE");
                return true;
            }
        }

        Log.d(TAG, "isProductEnable : DISABLE");
        return false;
    }

    /**
     * Prices are read by the same index as ProductList, so requestCheckProduct must have run after
     * the last addProduct.
     */
    public String getProductPrice(String pProductId)
    {
        Log.d(TAG, "getProductPrice : " + pProductId);
        for (int i=0; i < ProductList.size(); i++){
            if(ProductList.get(i).equals(pProductId)){
                Log.d(TAG, "getProductPrice : " + ProductPrice.get(i));
                return ProductPrice.get(i);
            }
        }
        Log.d(TAG, "getProductPrice : NONE");
        return "";
    }

}
