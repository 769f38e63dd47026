/*
 * Static helpers shared by the share-dialog tests. install() registers an outside app in
 * Robolectric's package manager with the intent filter and icon the app's share code looks for.
 * shownList() and assertRows() read back the latest dialog's list and compare each ShareRow, and
 * its rendered row view, with the expected names and enabled states. waitFor() drains the main
 * looper until work from other threads has landed. writeImage() and isJpeg() create and check the
 * picture files the preview tests use.
 */
package jp.co.evvatec.hokutonobooth.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.util.ShareManager;

/** Shared by the share-dialog tests: the host's outside apps, the shown share list, waiting. */
public class ShareTestSupport {

	/**
	 * Aliases of ShareManager's package names, so an app installed here is the one the app's share
	 * code asks for.
	 */
	public static final String MAIL = ShareManager.DEFAULT_GMAIL_PACKAGE;
	public static final String LINE = ShareManager.DEFAULT_LINE_PACKAGE;
	public static final String FACEBOOK = ShareManager.DEFAULT_FB_PACKAGE;
	public static final String TWITTER = ShareManager.DEFAULT_TWITTER_PACKAGE;
	public static final String KAKAO = ShareManager.DEFAULT_KAKAOTOAK_PACKAGE;
	public static final String WHATSAPP = ShareManager.DEFAULT_WHATSAPP_PACKAGE;

	/** Installs an outside app whose activity answers what the real app answers. */
	public static void install(String pkg) throws Exception {
		IntentFilter filter;
		// Each filter matches the intent the app sends that target. Mail answers SENDTO with a
		// mailto URI, LINE answers VIEW with a line URI, and every other package answers SEND with
		// text or image types.
		if (pkg.equals(MAIL)) {
			filter = new IntentFilter(Intent.ACTION_SENDTO);
			filter.addDataScheme("mailto");
		} else if (pkg.equals(LINE)) {
			filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addDataScheme("line");
		} else {
			filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addDataType("text/plain");
			filter.addDataType("image/*");
		}
		// Implicit activity intents only resolve to filters that include CATEGORY_DEFAULT. Without
		// it the app would not be found as installed.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
		packages.addActivityIfNotPresent(component);
		packages.addIntentFilterForActivity(component, filter);
		// The icon is what assertRows expects an enabled row to show. A row for an app that is not
		// installed gets no drawable.
		packages.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
	}

	/** The list of the share dialog shown last. */
	public static ListView shownList() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the latest dialog was already dismissed. Its custom view is taken to be the
		// share ListView.
		assertTrue(dialog.isShowing());
		return (ListView) shadowOf(dialog).getView();
	}

	/** Checks the rows' names, their enabled state, and that the row views show both. */
	public static void assertRows(ListView list, int[] names, boolean... enabled) {
		// The adapter must hold exactly as many rows as names. enabled needs at least that many
		// values, one per row in the same order.
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			ShareRow row = (ShareRow) list.getAdapter().getItem(i);
			String name = RuntimeEnvironment.getApplication().getString(names[i]);
			assertEquals(name, row.getName());
			assertEquals(name, enabled[i], row.isEnable());
			// A null convertView makes the adapter build a fresh row view, so the check covers the
			// adapter's own binding and not a recycled view.
			android.view.View view = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) view.findViewById(R.id.share_row_name);
			assertEquals(name, text.getText().toString());
			assertEquals(enabled[i], text.isEnabled());
			assertEquals(enabled[i], ((ImageView) view.findViewById(R.id.share_row_icon)).getDrawable() != null);
		}
	}

	/** Taps a row as the user does. */
	public static void tap(ListView list, int position) {
		// Passes the position as both the position and the row id, as a real tap on an adapter
		// with position ids would. The list's item click listener runs synchronously.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs the main looper until the condition holds (other threads may be working). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 1000 times with a 10 ms pause, about 10 seconds in all. Each round idles
		// the main looper so callbacks posted from worker threads run. The final assert fails if
		// the condition never held.
		for (int n = 0; n < 1000 && !condition.getAsBoolean(); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Writes a plain blue picture, as the camera or the synth screen leaves one. */
	public static void writeImage(File file, int width, int height) throws Exception {
		// Creates missing parent folders, since the output folder may not exist yet in a fresh
		// data directory.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/** True when the file starts as a JPEG does. */
	public static boolean isJpeg(File file) throws Exception {
		byte[] head = new byte[2];
		java.io.FileInputStream in = new java.io.FileInputStream(file);
		int n = in.read(head);
		in.close();
		// Requiring n == 2 makes a file shorter than two bytes false. The 0xff mask compares each
		// byte as unsigned.
		return n == 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8;
	}
}
