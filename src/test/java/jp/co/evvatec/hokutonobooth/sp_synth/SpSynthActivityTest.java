/*
 * Drives SpSynthActivity from launch through its wait animation and the makeover to the break
 * animation, then checks save, mail and share. setUp writes a 64×48 photo for save 1 and launches
 * with save id 1, synth id "03" and no unlock dialog. It then reaches SynthView's private renderer
 * by reflection and calls the surface callbacks itself. Timing comes from advancing the main
 * looper by fixed amounts and from the statically imported waitFor. waitForReady bundles the
 * stretch after which the buttons respond.
 */
package jp.co.evvatec.hokutonobooth.sp_synth;

import static jp.co.evvatec.hokutonobooth.info.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvavan.hokuto.AvatarRenderer;
import com.velvavan.hokuto.SynthView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;

/** The SP synth screen as SynthActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class SpSynthActivityTest {

	private SpSynthActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDatabase();
		// The photo is written before the activity is built, since setup() runs its creation.
		writeImage(new File(Globals.getSynthPhotoFilePath(RuntimeEnvironment.getApplication(), "1").getPath()), 64, 48);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpSynthActivity.class);
		intent.putExtra(SpSynthActivity.Params.SAVE_ID.name(), "1");
		intent.putExtra(SpSynthActivity.Params.SYNTH_ID.name(), "03");
		intent.putExtra(SpSynthActivity.Params.SHOW_UNLOCK_DLG.name(), false);
		activity = Robolectric.buildActivity(SpSynthActivity.class, intent).setup().get();

		// The host gives the GL view its surface.
		Field field = SynthView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		AvatarRenderer renderer = (AvatarRenderer) field.get(activity.findViewById(R.id.synth_view));
		renderer.onSurfaceCreated(null, null);
		// The surface is given the same 64×48 size as the photo.
		renderer.onSurfaceChanged(null, 64, 48);
	}

	private static void idleFor(long millis) {
		// Advances only the looper clock; there is no real sleep here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits through the wait animation and the makeover until the break animation plays. */
	private void waitForBreakAnimation() throws Exception {
		final ImageView anim = (ImageView) activity.findViewById(R.id.break_anim);
		final Drawable waitAnim = anim.getBackground();
		// Each check advances 100 ms and compares drawables by identity, because the break
		// animation replaces the wait animation's drawable.
		waitFor(() -> {
			idleFor(100);
			return anim.getBackground() != waitAnim;
		});
		assertTrue(((AnimationDrawable) anim.getBackground()).isRunning());
	}

	private void waitForReady() throws Exception {
		// 500 ms of looper time lets the wait animation start running.
		idleFor(500);
		waitForBreakAnimation();
		// The screen accepts buttons only 2000 ms after the break animation begins; the save test
		// shows a click just before that does nothing.
		idleFor(2000);
	}

	@Test
	public void makeoverPlaysAnimationsThenSaveWritesTheSnapshot() throws Exception {
		ImageView anim = (ImageView) activity.findViewById(R.id.break_anim);
		idleFor(500);
		AnimationDrawable waitAnim = (AnimationDrawable) anim.getBackground();
		assertTrue(waitAnim.isRunning());

		// Buttons and back answer nothing while waiting.
		activity.findViewById(R.id.btn_save).performClick();
		activity.findViewById(R.id.btn_back).performClick();
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());

		waitForBreakAnimation();
		assertNotSame(waitAnim, anim.getBackground());
		// Right after the break animation starts, save is still ignored.
		activity.findViewById(R.id.btn_save).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		idleFor(2000);
		activity.findViewById(R.id.btn_save).performClick();
		// An accepted save first shows a progress dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idleFor(2000);
		// The wait ends when the latest alert is no longer the progress dialog, that is, when the
		// saved-path message appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);

		assertFalse(progress.isShowing());
		File[] saved = Globals.getSnapshotFilePath(activity).listFiles();
		assertEquals(1, saved.length);
		// The name is "snapshot_" followed by 14 digits and ".jpg".
		assertTrue(saved[0].getName().matches("snapshot_\\d{14}\\.jpg"));
		assertTrue(isJpeg(saved[0]));
		// The saved file is also passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
		assertEquals(String.format(activity.getString(R.string.dlg_snapshot_save_path), saved[0].getPath()),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Once the screen is ready, the back key finishes it.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mailAndShareHandTheTempJpegToOutsideApps() throws Exception {
		// Of the share targets, only these two apps are installed; the row flags below are true
		// just for them.
		install(TWITTER);
		install(KAKAO);
		waitForReady();

		activity.findViewById(R.id.btn_mail).performClick();
		idleFor(2000);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/jpeg", mail.getType());
		// Mail goes to the single MAIL package with the JPEG attached as a stream Uri.
		assertEquals(MAIL, mail.getPackage());
		Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		File sent = new File(stream.getPath());
		// The attachment is a temporary JPEG in the output media directory.
		assertEquals(Globals.getOutputMediaFile(activity), sent.getParentFile());
		assertTrue(isJpeg(sent));

		activity.findViewById(R.id.btn_share).performClick();
		idleFor(2000);
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		ListView list = shownList();
		// The five flags pair with the five rows and are true exactly for the two installed apps.
		assertRows(list, new int[] { R.string.share_item_facebook, R.string.share_item_twitter, R.string.share_item_line,
				R.string.share_item_kakaotoak, R.string.share_item_whatsapp }, false, true, false, true, false);
		// Row 1 is Twitter.
		tap(list, 1);
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals(TWITTER, tweet.getComponent().getPackageName());
		// The share reuses the same stream Uri that mail received.
		assertEquals(stream, tweet.getParcelableExtra(Intent.EXTRA_STREAM));
		// A completed share raises the share count from 0 to 1.
		assertEquals(1, Globals.getShareCount(activity));
	}
}
