/*
 * Stands in for the Tapjoy offer SDK's callback for a query of the user's points.
 */
package com.tapjoy;

public interface TapjoyNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
