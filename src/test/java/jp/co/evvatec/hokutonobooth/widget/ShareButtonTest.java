package jp.co.evvatec.hokutonobooth.widget;

import static jp.co.evvatec.hokutonobooth.info.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;

/** The share rules: the share button on its own, and addLogo. */
@RunWith(RobolectricTestRunner.class)
public class ShareButtonTest {

	private Activity activity;
	private ShareButton button;

	@Before
	public void setUp() {
		TestSupport.resetDatabase();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		button = new ShareButton(activity);
	}

	@Test
	public void ownTapPostsTheAppLinkByMailOrFacebook() throws Exception {
		install(MAIL);
		install(FACEBOOK);
		button.performClick();
		ListView list = shownList();
		assertRows(list, new int[] { R.string.share_item_mail, R.string.share_item_line, R.string.share_item_facebook },
				true, false, true);
		tap(list, 0);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:"), mail.getData());
		assertEquals(MAIL, mail.getPackage());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.link_mail)));

		button.performClick();
		tap(shownList(), 2);
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals(FACEBOOK, facebook.getComponent().getPackageName());
		assertEquals(activity.getString(R.string.link_facebook), facebook.getStringExtra(Intent.EXTRA_TEXT));
		// Link posts are not photo shares.
		assertEquals(0, Globals.getShareCount(activity));
	}

	@Test
	public void disabledRowDoesNothingAndEachEnabledTapCountsOneShare() throws Exception {
		install(WHATSAPP);
		button.share("/sdcard/x.jpg");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = shownList();
		for (int disabled = 0; disabled < 4; disabled++) {
			tap(list, disabled);
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, Globals.getShareCount(activity));
		assertTrue(dialog.isShowing());

		tap(list, 4);
		Intent whatsApp = shadowOf(activity).getNextStartedActivity();
		assertEquals(WHATSAPP, whatsApp.getPackage());
		assertEquals(Uri.parse("file:///sdcard/x.jpg"), whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(1, Globals.getShareCount(activity));
		assertFalse(dialog.isShowing());

		button.share("/sdcard/x.jpg");
		tap(shownList(), 4);
		assertEquals(2, Globals.getShareCount(activity));
	}

	@Test
	public void addLogoWritesTheListNumberAndLogoOnTheInputPicture() throws Exception {
		File in = new File(activity.getCacheDir(), "in.jpg");
		File out = new File(activity.getCacheDir(), "out.jpg");
		writeImage(in, 300, 200);
		HokutoUtil.addLogo(activity, in, out);
		assertTrue(isJpeg(out));
		Bitmap result = BitmapFactory.decodeFile(out.getPath());
		assertEquals(300, result.getWidth());
		assertEquals(200, result.getHeight());
		assertTrue(near(Color.BLUE, result.getPixel(150, 100)));
		// The logo sits in the top-right corner.
		Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.title);
		assertTrue(near(logo.getPixel(2, 2), result.getPixel(300 - logo.getWidth() + 2, 2)));
		// The list number is white text at the bottom left.
		boolean white = false;
		for (int x = 10; x < 150; x++) {
			for (int y = 180; y < 191; y++) {
				white |= near(Color.WHITE, result.getPixel(x, y));
			}
		}
		assertTrue(white);
	}

	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}
}
