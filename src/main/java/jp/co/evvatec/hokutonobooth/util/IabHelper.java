/*
 * Wraps the bound billing service. startSetup binds it and checks support, after which mService is
 * non-null and queries, purchases and consumes can run. Async calls read mService once, make the
 * remote call on a new thread and post the listener to the main looper. A purchase keeps its
 * request code and listener until handleActivityResult reads the returned intent, verifies the
 * signature and reports; dispose unbinds and clears this shared state.
 */
package jp.co.evvatec.hokutonobooth.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (billing API 3) through the device store's billing service. Setup binds the
 * service; inventory queries and consumes run on a background thread and report on the main
 * thread; a purchase runs the store's purchase screen, whose result handleActivityResult reads.
 *
 * Response codes are the store's (0 = OK, 1 = user canceled, 3 = billing unavailable,
 * 7 = already owned, 8 = not owned, ...) or this helper's own negative ones below.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	static final String TAG = "IabHelper";
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String STORE_PACKAGE = "com.android.vending";

	static final int BILLING_UNAVAILABLE = 3;
	static final int ERROR_REMOTE_EXCEPTION = -1001;
	static final int ERROR_BAD_RESPONSE = -1002;
	static final int ERROR_VERIFICATION_FAILED = -1003;
	static final int ERROR_USER_CANCELLED = -1005;
	/** the purchase screen could not be started */
	static final int ERROR_PURCHASE = -1008;
	/** billing is not set up (no store service bound) */
	static final int ERROR_NOT_SET_UP = -1011;

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Bound to the main looper, so listeners of background queries and consumes run on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebug;
	private ServiceConnection mConnection;
	/**
	 * Volatile so background threads see setup and dispose; non-null means billing was found
	 * supported.
	 */
	private volatile IInAppBillingService mService;
	/**
	 * Together with mPurchaseListener this marks the one pending purchase, and a new launch
	 * replaces the old one.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	private void logDebug(String msg) {
		if (mDebug) Log.d(TAG, msg);
	}

	/** Binds the store's billing service; fails when the device has none. Once bound, setup is done (callers set up at every resume). */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// A repeat call after a successful setup answers at once on the caller's thread, while the
		// first call answers from the connection callback.
		if (mService != null) {
			listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			return;
		}
		Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				int response = BILLING_UNAVAILABLE;
				try {
					// A null stub leaves the response at BILLING_UNAVAILABLE; support is checked
					// for API version 3 and in-app items only.
					if (service != null) response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = ERROR_REMOTE_EXCEPTION;
				}
				// The service is kept only when billing is supported, so after a failed check
				// every other method answers ERROR_NOT_SET_UP; the binding itself stays until
				// dispose.
				if (response == 0) mService = service;
				logDebug("Billing service connected, response " + response);
				listener.onIabSetupFinished(new IabResult(response,
						response == 0 ? "Setup successful." : "Billing v3 not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, calls fail with ERROR_NOT_SET_UP until mService is set
				// again.
				mService = null;
			}
		};
		// The package query runs first, so bindService is not tried when nothing answers the
		// action; either failure reports BILLING_UNAVAILABLE at once.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			mConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Asks the store for the owned purchases and, if querySkuDetails, the details of moreSkus and of the owned skus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				// Runs on a new thread and hands the result and inventory to the main thread only
				// after the query ends, so the listener sees a finished inventory.
				final IabResult result = queryInventory(inventory, querySkuDetails, moreSkus);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		});
	}

	private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
		// Read once into a local, so a concurrent dispose cannot null it between the check and the
		// remote calls.
		IInAppBillingService service = mService;
		if (service == null) return new IabResult(ERROR_NOT_SET_UP, "Billing is not set up.");
		String pkg = mContext.getPackageName();
		try {
			Bundle owned = service.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != 0) return new IabResult(response, "Error querying owned items.");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// moreSkus must not be null, since ArrayList's copy constructor needs a collection;
			// copying keeps the added owned skus out of the caller's list.
			ArrayList<String> skus = new ArrayList<String>(moreSkus);
			for (int i = 0; i < data.size(); i++) {
				// Data and signatures are paired by index; an item whose signature fails is left
				// out of the inventory, and its sku is not queried.
				if (!verifySignature(data.get(i), signatures.get(i))) {
					Log.w(TAG, "Purchase signature verification failed; item not added.");
					continue;
				}
				Purchase p = new Purchase(ITEM_TYPE_INAPP, data.get(i));
				inventory.addPurchase(p);
				// Each owned sku is added once, so with moreSkus [a, b] and owned b and c, the
				// details query asks for a, b and c.
				if (!skus.contains(p.getSku())) skus.add(p.getSku());
			}
			// Details are fetched only when asked for and never for an empty list; a non-zero code
			// here still leaves the purchases already added in the inventory the listener
			// receives.
			if (querySkuDetails && !skus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = service.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
				response = details.getInt("RESPONSE_CODE");
				if (response != 0) return new IabResult(response, "Error querying sku details.");
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					inventory.addSkuDetails(new SkuDetails(json));
				}
			}
			return new IabResult(0, "Inventory query successful.");
		} catch (RemoteException e) {
			return new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while querying inventory.");
		} catch (JSONException e) {
			return new IabResult(ERROR_BAD_RESPONSE, "Bad inventory data from the store.");
		}
	}

	/** Starts the store's purchase screen; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IInAppBillingService service = mService;
		if (service == null) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_NOT_SET_UP, "Billing is not set up."), null);
			return;
		}
		try {
			// extraData goes with the purchase as its developer payload; the returned bundle
			// carries a PendingIntent for the store's screen.
			Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored only after a good bundle, so a failed launch leaves no listener for
			// handleActivityResult to find.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			logDebug("Launching purchase screen for " + sku);
			// The empty Intent and zero flags add nothing to, and change nothing on, the store's
			// intent.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(ERROR_PURCHASE, "Failed to start the purchase screen."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_PURCHASE, "Remote exception while starting the purchase."), null);
		}
	}

	/** Reads the purchase screen's result; false if the result is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no pending purchase, means the caller handles the result
		// itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so a second result with the same code is ignored and the
		// listener is called only once.
		mPurchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as 0; a missing intent or missing purchase data
		// then reports ERROR_BAD_RESPONSE.
		int response = data == null ? ERROR_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (response != 0 || json == null) {
			listener.onIabPurchaseFinished(new IabResult(response != 0 ? response : ERROR_BAD_RESPONSE, "Purchase failed."), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase(ITEM_TYPE_INAPP, json);
			// The purchase is parsed before the check, so a failed verification still gives it to
			// the listener with ERROR_VERIFICATION_FAILED.
			if (!verifySignature(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				listener.onIabPurchaseFinished(new IabResult(ERROR_VERIFICATION_FAILED,
						"Signature verification failed for " + purchase.getSku() + "."), purchase);
			} else {
				listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful."), purchase);
			}
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Bad purchase data from the store."), null);
		}
		return true;
	}

	/**
	 * A purchase counts only when its signature verifies (SHA1withRSA) against the app's public
	 * key; one without data or signature does not. The developer payload check stays the app's.
	 */
	private boolean verifySignature(String data, String signature) {
		// Empty data or an empty signature fails at once, as does any key or decoding error caught
		// below.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) return false;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The Base64 public key is parsed again as an X.509 key spec on every call.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	/** Has the store consume (use up) the purchase so it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				IInAppBillingService service = mService;
				try {
					// Without a bound service the consume reports ERROR_NOT_SET_UP through the
					// same main-thread post; the purchase token names what to consume.
					int response = service == null ? ERROR_NOT_SET_UP
							: service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == 0 ? "Consumed " + purchase.getSku() + "."
							: "Error consuming " + purchase.getSku() + ".");
				} catch (RemoteException e) {
					result = new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult r = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, r);
					}
				});
			}
		});
	}

	private void runInBackground(Runnable r) {
		// Each call starts its own thread, so several queries or consumes can run at once against
		// the same service.
		new Thread(r, TAG).start();
	}

	/** Unbinds the store's service; the helper is not used afterwards. */
	public void dispose() {
		// Unbinding only when a connection exists avoids the exception unbindService throws for a
		// connection it does not know.
		if (mConnection != null) mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
	}
}
