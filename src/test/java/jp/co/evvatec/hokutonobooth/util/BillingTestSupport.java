package jp.co.evvatec.hokutonobooth.util;

import org.json.JSONException;

/** Builds what IabHelper hands its listeners once a purchase has passed its signature check. */
public class BillingTestSupport {

	/** The purchase for the store's purchase data (JSON). */
	public static Purchase purchase(String json) throws JSONException {
		return new Purchase("inapp", json);
	}

	/** An inventory that owns the given purchase. */
	public static Inventory inventoryOwning(Purchase purchase) {
		Inventory inventory = new Inventory();
		inventory.addPurchase(purchase);
		return inventory;
	}
}
