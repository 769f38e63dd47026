/*
 * Tests PtBuyActivity against StandInBillingService, bound as the store's billing service. Each
 * test starts with 800 carried points. Screens are opened and purchase results answered through a
 * lifecycle round trip. The tests then wait until no thread named "IabHelper" is alive, so billing
 * work and its main-thread callbacks have finished before asserting. Purchases that arrive through
 * the store flow fail its signature check. Two tests therefore call the activity's purchase and
 * inventory listeners directly, to show that points are only added for the saved developer payload
 * after a successful consume.
 */
package jp.co.evvatec.hokutonobooth.pt_buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.flg.SharedPreferenceKey;
import jp.co.evvatec.hokutonobooth.util.BillingTestSupport;
import jp.co.evvatec.hokutonobooth.util.IabResult;

/** Buying points through the device's store (the stand-in, bound here) and free offers. */
@RunWith(RobolectricTestRunner.class)
public class PtBuyActivityTest {

	/**
	 * item_1 buys the first SKU and item_3 the second, as the buy tests assert.
	 */
	private static final String SKU_2400 = "jp.co.evvatec.hokutonobooth.pt001";
	private static final String SKU_12000 = "jp.co.evvatec.hokutonobooth.pt003";

	private Application app;
	private StandInBillingService store;

	@Before
	public void setUp() {
		TestSupport.resetDatabase();
		app = RuntimeEnvironment.getApplication();
		// Every points assert is measured from this starting balance.
		Globals.setCarriedPoint(app, 800);
	}

	/** The host's store: the stand-in, bound for the store's billing action as the device binds it. */
	private void installStore() {
		// Keeps the service in a field so tests can make it own, pay and refund purchases. A test
		// that skips this call opens the screen with no store to bind.
		store = new StandInBillingService(app);
		ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		String action = "com.android.vending.billing.InAppBillingService.BIND";
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setPackage("com.android.vending"), service, store);
	}

	/** Opens the screen with the intent SynthActivity sends, and lets setup and the queries finish. */
	private ActivityController<PtBuyActivity> open() {
		ActivityController<PtBuyActivity> screen = Robolectric.buildActivity(PtBuyActivity.class,
				new Intent(app, PtBuyActivity.class)).setup();
		settle();
		return screen;
	}

	/** Runs the main looper until no billing helper thread (named "IabHelper") is left running. */
	private static void settle() {
		// Up to 2000 rounds of 5 ms. The helper thread is checked both before and after idling,
		// because idling can run a callback that starts a new helper thread. The method returns
		// only when neither check saw one running.
		for (int i = 0; i < 2000; i++) {
			boolean running = helperRunning();
			shadowOf(Looper.getMainLooper()).idle();
			if (!running && !helperRunning()) return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("billing helper still running");
	}

	private static boolean helperRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("IabHelper".equals(t.getName()) && t.isAlive()) return true;
		}
		return false;
	}

	/** Clicks a buy button; returns the store's purchase screen it started. */
	private Intent buy(PtBuyActivity activity, int item) {
		// The price label inside the item layout is the buy button. The screen must switch to its
		// wait page while the store's purchase screen is started.
		activity.findViewById(item).findViewById(R.id.item_price).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wait_page).getVisibility());
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(StandInBillingService.PURCHASE_ACTION, screen.getAction());
		return screen;
	}

	/** The store's purchase screen covered the screen; the host returns its result, and the screen resumes. */
	private void answer(ActivityController<PtBuyActivity> screen, Instrumentation.ActivityResult result) {
		// Covers and uncovers the screen as the store's purchase screen would. The result is
		// delivered with the request code of the activity's last intent-sender request, then the
		// screen resumes and settles.
		PtBuyActivity activity = screen.pause().stop().restart().start().get();
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				result.getResultCode(), result.getResultData());
		screen.resume();
		settle();
	}

	private static void assertPoints(PtBuyActivity activity, long points) {
		assertEquals(points, Globals.getCarriedPoint(activity));
		// The stored balance, the label text and the page state must all agree.
		assertEquals(String.valueOf(points), ((TextView) activity.findViewById(R.id.carried_point)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_page).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.wait_page).getVisibility());
	}

	private static boolean loggedError(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PtBuyActivity.TAG)) {
			if (item.type == Log.ERROR && item.msg.contains(text)) return true;
		}
		return false;
	}

	private int owned() {
		// Counts the purchases the store still owns for this app, using API version 3, type
		// "inapp" and no continuation token. A consumed purchase drops out of this count.
		return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	private String savedPayload() {
		// Returns an empty string when no payload has been saved.
		return PreferenceManager.getDefaultSharedPreferences(app).getString(SharedPreferenceKey.DEVELOPER_PAYLOAD.toString(), "");
	}

	@Test
	public void openQueriesTheStoreAndShowsCarriedPoints() {
		installStore();
		PtBuyActivity activity = open().get();
		assertFalse(activity.isFinishing());
		assertPoints(activity, 800);
	}

	@Test
	public void openWithoutStoreSaysSoAndCloses() {
		// No installStore(), so setup finds no store. The screen shows a toast and finishes.
		PtBuyActivity activity = open().get();
		assertEquals(app.getString(R.string.dlg_ptbuy_init_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyRunsTheStoreFlowAndAnUnsignedPurchaseAddsNoPoints() {
		installStore();
		ActivityController<PtBuyActivity> controller = open();
		PtBuyActivity activity = controller.get();

		Intent screen = buy(activity, R.id.item_1);
		assertEquals(SKU_2400, screen.getStringExtra("sku"));
		// This answer follows no payNextPurchase call, and the points stay at 800.
		answer(controller, store.purchaseScreenResult(screen));
		assertPoints(activity, 800);

		// The stand-in store pays but cannot sign: the purchase fails and stays unconsumed.
		store.payNextPurchase();
		screen = buy(activity, R.id.item_3);
		assertEquals(SKU_12000, screen.getStringExtra("sku"));
		answer(controller, store.purchaseScreenResult(screen));
		assertPoints(activity, 800);
		// The logged text names the SKU whose signature check failed.
		assertTrue(loggedError("Error purchasing: IabResult: Signature verification failed for " + SKU_12000));
		// The paid purchase was never consumed, so the store still owns it.
		assertEquals(1, owned());
	}

	@Test
	public void offerButtonOpensTheOffersWithNone() {
		installStore();
		PtBuyActivity activity = open().get();
		// The main page's first child is the free-points button.
		TextView free = (TextView) ((ViewGroup) activity.findViewById(R.id.main_page)).getChildAt(0);
		assertEquals(app.getString(R.string.label_free_pt), free.getText().toString());
		free.performClick();
		AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offers.isShowing());
		assertEquals("No offers right now.", shadowOf(offers).getMessage().toString());
		assertPoints(activity, 800);
	}

	/** Past IabHelper's signature check, the purchase screen's purchase counts only with the saved payload and a consume. */
	@Test
	public void purchaseBehindTheSignatureCheckCountsOnlyWithTheSavedPayload() throws JSONException {
		installStore();
		PtBuyActivity activity = open().get();
		IabResult ok = new IabResult(0, "Purchase successful.");
		store.payNextPurchase();
		// Keeps the paid purchase's data from the screen result without delivering it, so it can
		// be handed straight to the listener below.
		String paid = store.purchaseScreenResult(buy(activity, R.id.item_3)).getResultData().getStringExtra("INAPP_PURCHASE_DATA");

		// Calling the listener directly skips IabHelper's signature check. A payload of "other"
		// does not match the saved one, so no points are added and nothing is consumed, and the
		// store owns 2.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(ok,
				BillingTestSupport.purchase(store.own(app.getPackageName(), SKU_2400, "other")));
		settle();
		assertPoints(activity, 800);
		assertEquals(2, owned());

		// The store no longer owns the paid purchase: its consume fails.
		store.refundAll();
		// The consume of the paid purchase fails because the store no longer owns it, so no points
		// are added.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(ok, BillingTestSupport.purchase(paid));
		settle();
		assertPoints(activity, 800);

		activity.mPurchaseFinishedListener.onIabPurchaseFinished(ok,
				BillingTestSupport.purchase(store.own(app.getPackageName(), SKU_12000, savedPayload())));
		settle();
		assertPoints(activity, 800 + 6750);
		assertEquals(0, owned());
	}

	/** The store's own list is unsigned and refused; past the check, an owned purchase counts only with the saved payload. */
	@Test
	public void ownedPurchaseCountsOnlyWithTheSavedPayload() throws JSONException {
		installStore();
		// The payload is saved before the screen opens, so its inventory query already sees a
		// purchase with a matching payload.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(SharedPreferenceKey.DEVELOPER_PAYLOAD.toString(), "saved").commit();
		String saved = store.own(app.getPackageName(), SKU_12000, "saved");
		PtBuyActivity activity = open().get();
		// The query at open gets the store's unsigned list and refuses it, so the matching
		// purchase adds nothing and stays owned.
		assertPoints(activity, 800);
		assertEquals(1, owned());
		String other = store.own(app.getPackageName(), SKU_2400, "other");

		IabResult ok = new IabResult(0, "Inventory query successful.");
		// Owned purchase with the wrong payload: no points, not consumed.
		activity.mGotInventoryListener.onQueryInventoryFinished(ok, BillingTestSupport.inventoryOwning(BillingTestSupport.purchase(other)));
		settle();
		assertPoints(activity, 800);
		activity.mGotInventoryListener.onQueryInventoryFinished(ok, BillingTestSupport.inventoryOwning(BillingTestSupport.purchase(saved)));
		settle();
		// The matching purchase is consumed and adds 6750 points. The "other" purchase is what the
		// store still owns.
		assertPoints(activity, 800 + 6750);
		assertEquals(1, owned());
	}
}
