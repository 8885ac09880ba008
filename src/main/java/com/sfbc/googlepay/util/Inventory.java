/*
 * Holds a query's results in two maps keyed by SKU; IabHelper fills them through the
 * package-private adders, and a second entry for the same SKU replaces the first.
 */
package com.sfbc.googlepay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What an inventory query found: the owned purchases and the products' details. */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
    public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
    /**
     * A copy the caller may change; its order follows the HashMap and is not fixed.
     */
    public List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchaseMap.keySet()); }

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
