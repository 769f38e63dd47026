/*
 * Stands in for the device store's in-app billing service (the store app's side of
 * IInAppBillingService). The host binds it as the store: it answers unpaid. It owns no
 * purchase, it knows no product details, and its purchase screen answers "cancelled".
 *
 * The purchase screen is an activity of the store app; the host plays it: it takes the intent
 * that BUY_INTENT started and returns purchaseScreenResult(thatIntent) as the activity result.
 *
 * payNextPurchase(), own(...) and refundAll() are for tests only: a purchase is reported only
 * after a test's own call asks for it. Purchases carry no signature (the stand-in cannot sign
 * with the app's key), so the app's billing helper refuses them.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {

	public static final String STORE_PACKAGE = "com.android.vending";
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context context;
	/** purchase token → {sku, purchase data (JSON)} of purchases owned and not consumed */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private boolean payNext;
	private int orders;

	public StandInBillingService(Context context) {
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(PURCHASE_ACTION).setPackage(STORE_PACKAGE)
				.putExtra("packageName", packageName).putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** What the store's purchase screen, started by a BUY_INTENT, returns: cancelled unless a test paid. */
	public synchronized Instrumentation.ActivityResult purchaseScreenResult(Intent screen) {
		Intent data = new Intent();
		if (!payNext) {
			data.putExtra("RESPONSE_CODE", 1);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		payNext = false;
		String json = own(screen.getStringExtra("packageName"), screen.getStringExtra("sku"),
				screen.getStringExtra("developerPayload"));
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", json);
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			skus.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add("");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}

	/** Tests only: the next purchase screen is paid. */
	public synchronized void payNextPurchase() {
		payNext = true;
	}

	/** Tests only: the store owns a paid purchase of sku for packageName; returns its purchase data. */
	public synchronized String own(String packageName, String sku, String developerPayload) {
		String token = "token." + (++orders);
		try {
			String json = new JSONObject().put("orderId", "order." + orders).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0).put("developerPayload", developerPayload)
					.put("purchaseToken", token).toString();
			owned.put(token, new String[] {sku, json});
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Tests only: the store drops every purchase it owns, as a refund would. */
	public synchronized void refundAll() {
		owned.clear();
	}
}
