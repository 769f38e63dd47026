/*
 * Stands in for the Tapjoy offer SDK's callback for points the user earned through offers.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {

	void earnedTapPoints(int amount);
}
