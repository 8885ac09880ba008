/*
 * Bridges static calls from Unity to one InAppBillingLibrary held by a single static instance, and
 * relays the library's purchase and product-check callbacks back to a Unity GameObject as
 * UnitySendMessage strings. Setup must run first. Until then, and after Destroy, every static
 * entry point returns false, an empty string or nothing. A SharedPreferences entry records the
 * product id of the purchase in progress. Buy writes it, and a rejected request, cancellation,
 * failure or refund removes it. Unity can read or clear it through UserTransactionKey and
 * ClearUserTransactionKey.
 */
package com.renlalio.sfbc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sfbc.googlepay.util.IabResult;
import com.sfbc.googlepay.util.Purchase;
import com.unity3d.player.UnityPlayer;

public class UnityProxyCapcomIAB implements InAppBillingLibrary.ObserverListener{
	private static final String TAG = "UnityProxyCapcomIAB";
	private static final String USER_TRANSACTION_KEY = "userTransactionKey";

    /**
     * Created by the first Setup call and set back to null by Destroy; callbacks read mGameObject
     * through it rather than through this.
     */
    private static UnityProxyCapcomIAB mInstance = null;// instance
    private static String mDialogGameObject = ""; // unity game object to send message	
    private InAppBillingLibrary mIab = null; 	// インアプリ課金ライブラリ
   	private String    mGameObject = "";			// unity game object name to send message
	/**
	 * Preferences file named after the app package, opened in setup; the transaction-key helpers
	 * need setup to have run first.
	 */
	private SharedPreferences mPrefs = null;

    /**
     * セットアップ （サービス開始）
     * @param pubKey RSA Crypt パブリックキー BASE64文字列
     * @param gameObjectName 購入完了メッセージを送る相手 GameObject
     */
    private void setup(String deviceName, String pubKey, Activity parent, String gameObjectName) {
    	// An empty name registers no observer, so purchase results reach Unity only when a target
    	// object is given; a non-empty name makes this instance the observer.
    	if (!gameObjectName.equals("")) {
    		mGameObject = gameObjectName;
        	setup(deviceName, pubKey, parent, this);
    	}
    	else
            setup(deviceName, pubKey, parent, (InAppBillingLibrary.ObserverListener) null);
    }
    private void setup(String deviceName, String pubKey, Activity parent, InAppBillingLibrary.ObserverListener listener) {
        // Opened before the library is built so the pending key can be written as soon as Buy is
        // called.
        mPrefs = parent.getSharedPreferences(parent.getPackageName(), Context.MODE_PRIVATE);
        mIab = new InAppBillingLibrary();
    	// The observer is attached before mIab.setup runs, so it is in place for any callback
    	// raised from then on.
    	mIab.setObserverListener(listener);
    	mIab.setup(parent, deviceName, pubKey);
    }
    /*
     * 購入リクエスト
     * @param productId 商品オブジェクトID
     * @param developerPayload 開発側識別子
     */
    private boolean requestPurchase(String productId, String developerPayload) {
        // The key is stored before the request is made, so it already exists when a later callback
        // clears it. For example, Buy("gem100") stores "gem100"; if the library refuses at once,
        // the key is removed and false is returned.
        setUserTransactionKey(productId);

        if (!mIab.requestPurchase(productId, developerPayload)) {
            clearUserTransactionKey();
            return false;
        }
        return true;
    }
    private boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    	// Without a library the result is reported as not handled.
    	if (mIab == null)
    		return false;
    	return mIab.onActivityResult(requestCode, resultCode, data);
    }
	private void destroy() {
		// Both the library and the target name are reset only when a library exists.
		if (mIab != null) {
			mIab.destroy();
			mIab = null;
			mGameObject = "";
		}
	}
    private void restoreTransactions() {
    	if (mIab != null)
    		mIab.restoreTransactions();
    }
    private void incrementProductCounter(String itemId) { }
    // The pending purchase's key is kept in mPrefs until a cancel, failure or refund clears it.
    private void clearUserTransactionKey() { mPrefs.edit().remove(USER_TRANSACTION_KEY).commit(); }
    /**
     * True while a purchase started by Buy has not been ended by cancel, failure or refund.
     */
    private boolean isUserTransactionKey() { return mPrefs.contains(USER_TRANSACTION_KEY); }
    /**
     * commit writes synchronously, so the key is on disk before the purchase request is sent.
     */
    private void setUserTransactionKey(String key) { mPrefs.edit().putString(USER_TRANSACTION_KEY, key).commit(); }
    /*
     * 課金完了コールバック
     * @param itemId 課金に成功した商品ID
     * @param quantity 購入個数
     * @param purchaseTime 購入日時
     * @param developerPayload 開発側識別子
     * @param purchase 課金したデータオブジェクト
     * @param transactionId モバイル端末側の購入終了チェックID
     */
    @Override
    public void purchased(String itemId, int quantity, long purchaseTime,
            String developerPayload, Purchase purchase, String transactionId) {
        // Callbacks that arrive after Destroy are dropped here.
        if (mInstance == null) return;

        Log.d(TAG, "BUY Sku : " + purchase.getSku());
        Log.d(TAG, "BUY Json : " + purchase.getOriginalJson());
        Log.d(TAG, "BUY Signature : " + purchase.getSignature());
        Log.d(TAG, "BUY WebSafeSignature : " + purchase.getWebSafeSignature());
        Log.d(TAG, "BUY transactionId : " + transactionId);
        
        // Unity receives "android,<itemId>,<transactionId>,<signature>,<json>". The JSON comes
        // last, so any commas it holds stay after the fourth separator.
        UnityPlayer.UnitySendMessage(mInstance.mGameObject, "DidFinishedInAppPurchase", 
									"android," + itemId + "," + transactionId + "," + 
									purchase.getWebSafeSignature() + "," + 
									purchase.getOriginalJson());
    }
    /*
     * 課金キャンセルコールバック
     * @param result 課金結果
     */
    @Override
    public void cancelled(IabResult result) {
        if (mInstance == null) return;
        // The key is removed before Unity is told, so a read from the handler already sees no
        // pending purchase.
        clearUserTransactionKey();
        UnityPlayer.UnitySendMessage(mInstance.mGameObject, "DidFailedInAppPurchase", "SKErrorPaymentCancelled");
    }    
    /*
     * リファンドコールバック
     * @param itemId 商品ID
     * @param quantity 購入個数
     * @param purchaseTime 購入日時
     * @param developerPayload 開発側識別子
     */
    @Override
    public void refunded(String itemId, int quantity, long purchaseTime,
    		String developerPayload) {
        if (mInstance == null) return;
        // A refund only drops the pending key; Unity gets no message.
        clearUserTransactionKey();
    }
    /*
     * 失敗コールバック
     */
    @Override
    public void failed(IabResult result) {
        clearUserTransactionKey();
        // Every failure reaches Unity as the same generic code, whatever the result holds.
        UnityPlayer.UnitySendMessage(mInstance.mGameObject, "DidFailedInAppPurchase", "SKErrorDefault");
        Log.i(TAG, "ObserverListener.failed: ");

    }    
    // 追加商品チェックコールバック（検索成功）
    @Override
    public void productCheckResult(String decodedData) {
    	// The decoded product data is passed to Unity unchanged.
    	UnityPlayer.UnitySendMessage(mInstance.mGameObject, "DidFinishedCheckProduct", decodedData);
    }
    // 追加商品チェックコールバック（検索失敗）
    @Override
    public void productCheckFailed(String error) {
    	UnityPlayer.UnitySendMessage(mInstance.mGameObject, "DidFailedCheckProduct", error);
    }
    public void addProduct(String productId) {
    	// Each instance wrapper does nothing, or returns false or an empty string, while the
    	// library is absent.
    	if (mIab != null)
    		mIab.addProduct(productId);
    }
    public boolean isUseInAppBilling() {
    	if (mIab == null)
    		return false;
    	else
    		return mIab.canBilling();
    }
    public void requestCheckProduct() {
    	if (mIab != null)
	    	mIab.requestCheckProduct();
    }
    public void finishBuy(String transactionId) {
    	if (mIab != null)
    		mIab.finishBuy(transactionId);
    }
    public boolean isProductEnable(String productId) {
    	if (mIab == null)
    		return false;
    	else
    		return mIab.isProductEnable(productId);
    }
    public String getProductPrice(String productId) {
    	if (mIab == null)
    		return "";
    	else
    		return mIab.getProductPrice(productId);
    }

	// for static interface

    /**
     * セットアップ （サービス開始）
     * @param pubKey RSA Crypt パブリックキー BASE64文字列
     * @param gameObjectName 購入完了メッセージを送る相手 GameObject
     */
	public static void Setup(String pubKey, String gameObjectName) {
        // Only the first call takes effect, and later calls are ignored until Destroy. The package
        // name is passed as the device name.
        if (mInstance == null) {
            mInstance = new UnityProxyCapcomIAB();
            mInstance.setup(UnityPlayer.currentActivity.getPackageName(), pubKey, UnityPlayer.currentActivity, gameObjectName);
        }
	}
	/**
	 * Lets Java code supply its own observer instead of routing callbacks to a Unity object.
	 */
	public static void Setup(String deviceName, String pubKey, Activity parent, InAppBillingLibrary.ObserverListener listener) {
        if (mInstance == null) {
            mInstance = new UnityProxyCapcomIAB();
            mInstance.setup(deviceName, pubKey, parent, listener);
        }
	}
	public static void AddProduct(String productId) {
        if (mInstance == null) return;
        mInstance.addProduct(productId);
	}	
	public static boolean IsUseInAppBilling() {
		if (mInstance == null)
			return false;
        return mInstance.isUseInAppBilling();
	}
	public static boolean Buy(String itemName) {
		// A purchase with an empty developer payload.
		return Buy(itemName, "");
	}
	// アイテム追加チェック（サーバーに商品IDを送って有効性チェック）
	public static void RequestCheckProduct() {		
        if (mInstance == null) return;
        mInstance.requestCheckProduct();		
	}
	// 課金処理終了（課金済み商品承認 finishBuy)
	public static void FinishBuy(String transactionID) {
        if (mInstance == null) return;
        mInstance.finishBuy(transactionID);				
	}
	// 追加商品チェック済みか？
	public static boolean IsProductEnable(String productId) {
		if (mInstance == null)
			return false;
        return mInstance.isProductEnable(productId);
	}
	// 追加商品の値段表記を取得
	public static String GetProductPrice(String productId) {
		if (mInstance == null)
			return "";
        return mInstance.getProductPrice(productId);		
	}
	/**
	 * Buy
	 * @param itemName product id in google play
	 * @param payload developer payload data
	 */
	public static boolean Buy(String itemName, String payload) {
        if (mInstance == null) return false;
        return mInstance.requestPurchase(itemName, payload);		
	}
	public static void Destroy() {	
        Log.d(TAG, "Destroy");
        if (mInstance == null) return;
        // The library is released first, then the instance is cleared so the next Setup builds a
        // fresh one.
        mInstance.destroy();
        mInstance = null;
	}
	/**
	 * @param requestCode android.app.Activity.onActivityResult()
	 * @param resultCode android.app.Activity.onActivityResult()
	 * @param data android.app.Activity.onActivityResult()
	 */
	public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        // Logged before the instance check, so results are recorded even when billing was never
        // set up.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mInstance != null) {
            return mInstance.handleActivityResult(requestCode, resultCode, data);
        }
        else
        	return false;
	}
	public static void RestoreTransactions() {
        if (mInstance == null) return;
        mInstance.restoreTransactions();
	}
	public static boolean UserTransactionKey() {
		// Returns false when not set up, the same as when no purchase is pending.
		if (mInstance == null)
			return false;
		return mInstance.isUserTransactionKey();
	}
	public static void ClearUserTransactionKey() {
		if (mInstance == null) return;
		mInstance.clearUserTransactionKey();
	}
}
