package com.sfbc.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the store's purchase data JSON, with the store's signature of it. */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    /** The signature in URL-safe Base64, as it can travel in a message or a URL. */
    public String getWebSafeSignature() { return mSignature.replace('+', '-').replace('/', '_'); }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
