/*
 * Runs as a Robolectric test, but only to start the launcher screen by hand. It first wires
 * StandInBillingService as the service the store's bind intent reaches. It then starts TopActivity
 * fully and drains the main looper so billing callbacks have run. Only after that does it dump the
 * visible texts and carried points to standard output and render the decor view into a PNG.
 */
package jp.co.evvatec.hokutonobooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.evvatec.hokutonobooth.top.TopActivity;

/**
 * The app's start in Robolectric, the host (not part of the test suite; see README):
 * binds the store stand-in as the device's store, opens the launcher, prints what the screen
 * shows and writes a PNG of the window to target/top.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String action = "com.android.vending.billing.InAppBillingService.BIND";
		ComponentName store = new ComponentName(StandInBillingService.STORE_PACKAGE, "com.android.vending.billing.InAppBillingService");
		// Three steps are needed before the screen starts, or its bind finds no service. The store
		// component must exist, it must answer the bind action, and the package-restricted bind
		// intent must map to this service instance.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
		shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(action));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setPackage(StandInBillingService.STORE_PACKAGE), store, new StandInBillingService(app));

		// setup() runs create, start and resume, and visible() attaches the window. Without
		// visible() the decor view has no size.
		Activity top = Robolectric.buildActivity(TopActivity.class).setup().visible().get();
		// Runs the work the screen posted to the main thread, such as the billing setup callbacks.
		// Without it, the dump would show the screen as it was before that work ran.
		shadowOf(Looper.getMainLooper()).idle();
		View root = top.getWindow().getDecorView();
		System.out.println("== " + top.getClass().getSimpleName() + " ==");
		print(root);
		System.out.println("carried points: " + Globals.getCarriedPoint(top));
		// Takes its size from the laid-out decor view. createBitmap rejects a width or height of
		// 0, so this needs the visible() call above.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// directory is missing.
		File png = new File("target/top.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("window: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first and prints every TextView that has text, buttons included.
	 * An invisible view is skipped together with its whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
