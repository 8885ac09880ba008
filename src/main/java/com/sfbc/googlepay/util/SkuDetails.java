/*
 * Parses a product's details JSON once, keeping the raw text for toString and the SKU, type and
 * price for lookups.
 */
package com.sfbc.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, as the store's details JSON gives them. */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mPrice;

    /**
     * optString leaves a missing field as an empty string, so only malformed JSON throws.
     */
    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }

    @Override
    public String toString() { return "SkuDetails:" + mJson; }
}
