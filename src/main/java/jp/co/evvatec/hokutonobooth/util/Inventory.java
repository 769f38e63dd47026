/*
 * Two sku-keyed maps filled by IabHelper's query; a later entry with the same sku replaces the
 * earlier one, and getItemMap returns the live map, not a copy.
 */
package jp.co.evvatec.hokutonobooth.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: product details by sku and the purchases the user owns.
 */
public class Inventory {

	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Map<String, SkuDetails> getItemMap() {
		return mSkuMap;
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
