/*
 * Stands in for the Tapjoy offer SDK's connection (an ad service: offers that pay the user
 * points). Plain stand-in: no offer server, so the user has no points there, earns nothing,
 * and the offer wall shows no offers.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;

public class TapjoyConnect {

	private static TapjoyConnect instance;

	private final Context context;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** Nothing is ever earned here, so the notifier is never called. */
	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", 0);
	}

	/** The offer wall, with no offers in it. */
	public void showOffers() {
		new AlertDialog.Builder(context).setTitle("Offers").setMessage("No offers right now.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
