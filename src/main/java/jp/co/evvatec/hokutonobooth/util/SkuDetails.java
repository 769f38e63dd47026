/*
 * Reads one product entry's JSON once, when it is built, into three final fields. Only price and
 * description are public.
 */
package jp.co.evvatec.hokutonobooth.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it (one entry of its DETAILS_LIST).
 */
public class SkuDetails {

	private final String mSku;
	private final String mPrice;
	private final String mDescription;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// Only productId is required, because getString throws when it is missing. A missing price
		// or description reads as an empty string through optString.
		mSku = o.getString("productId");
		mPrice = o.optString("price");
		mDescription = o.optString("description");
	}

	String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
