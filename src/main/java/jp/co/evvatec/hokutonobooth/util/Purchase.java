/*
 * Reads one purchase's JSON once, when it is built, into final fields. The item type comes from
 * the caller and not from the JSON. The token getter is package-private, so only code in this
 * package can read it.
 */
package jp.co.evvatec.hokutonobooth.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (its purchase data JSON).
 */
public class Purchase {

	private final String mItemType;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	Purchase(String itemType, String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mItemType = itemType;
		// getString throws JSONException when productId is absent, so no Purchase exists without a
		// SKU. optString turns a missing payload or token into an empty string instead.
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	String getToken() {
		return mToken;
	}
}
