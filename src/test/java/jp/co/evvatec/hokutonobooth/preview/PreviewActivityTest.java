/*
 * Tests PreviewActivity against a 120 x 90 blue JPEG that setUp writes where the activity looks
 * for its snapshot. Save copies it into the snapshot folder. Mail and share send a separate
 * "logo_" copy and never alter the plain file, and repeated use stamps the logo only once.
 * Finishing and destroying the activity removes both temporary files but keeps saved copies. A
 * final test checks the power-of-two sampling of HokutoUtil.getFileBitmap on the same file.
 */
package jp.co.evvatec.hokutonobooth.preview;

import static jp.co.evvatec.hokutonobooth.info.ShareTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;

/** The preview of SynthActivity's snapshot. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	private static final String NAME = "snapshot_20240101120000.jpg";
	private File temp;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDatabase();
		// The temporary snapshot sits in Globals.getOutputMediaFile's folder under NAME. The
		// activity finds it by that name from its intent extra.
		temp = new File(Globals.getOutputMediaFile(RuntimeEnvironment.getApplication()), NAME);
		writeImage(temp, 120, 90);
	}

	private ActivityController<PreviewActivity> start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
		// The extra key is the enum constant's name, as the activity reads it.
		intent.putExtra(PreviewActivity.Params.SNAPSHOT_FILE_NAME.name(), NAME);
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
	}

	@Test
	public void previewShowsSavesWithLogoAndLeavingDeletesTheTempFile() throws Exception {
		ActivityController<PreviewActivity> controller = start();
		PreviewActivity activity = controller.get();
		assertEquals(120, ((ImageView) activity.findViewById(R.id.previewImage)).getDrawable().getIntrinsicWidth());
		// No mail app is installed in this test, so the mail button must be hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_mail).getVisibility());

		activity.findViewById(R.id.btn_save).performClick();
		// Save writes a JPEG of the same 90 px height under the same name in the snapshot folder.
		// It registers the file with the media scanner and reports the path in a dialog.
		File dest = new File(Globals.getSnapshotFilePath(activity), NAME);
		assertTrue(isJpeg(dest));
		assertEquals(90, BitmapFactory.decodeFile(dest.getPath()).getHeight());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dest.getAbsolutePath()));
		assertEquals(String.format(activity.getString(R.string.dlg_snapshot_save_path), dest.getPath()),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
		// Deletion of the temporary file happens along the destroy path. The file still exists
		// when finish is called, and only the saved copy must survive destroy.
		controller.pause().stop().destroy();
		assertFalse(temp.exists());
		assertTrue(dest.exists());
	}

	@Test
	public void mailAndShareSendACopyWithTheLogoAndLeaveTheTempFilePlain() throws Exception {
		install(MAIL);
		install(FACEBOOK);
		ActivityController<PreviewActivity> controller = start();
		PreviewActivity activity = controller.get();
		byte[] plain = Files.readAllBytes(temp.toPath());
		File logo = new File(temp.getParentFile(), "logo_" + NAME);
		Uri file = Uri.parse("file://" + logo.getAbsolutePath());

		View mail = activity.findViewById(R.id.btn_mail);
		assertEquals(View.VISIBLE, mail.getVisibility());
		mail.performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/jpeg", sent.getType());
		assertEquals(MAIL, sent.getPackage());
		assertEquals(file, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(isJpeg(logo));
		byte[] stamped = Files.readAllBytes(logo.toPath());
		assertFalse(Arrays.equals(plain, stamped));
		// Mailing again sends the same picture: the logo goes once onto the plain file.
		mail.performClick();
		assertEquals(file, shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(stamped, Files.readAllBytes(logo.toPath()));
		assertArrayEquals(plain, Files.readAllBytes(temp.toPath()));

		activity.findViewById(R.id.btn_share).performClick();
		ListView list = shownList();
		// With Facebook installed, the list shows 5 rows and row 0 is Facebook.
		assertEquals(5, list.getAdapter().getCount());
		tap(list, 0);
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals(FACEBOOK, facebook.getComponent().getPackageName());
		assertEquals(file, facebook.getParcelableExtra(Intent.EXTRA_STREAM));
		// Two mails and one share leave the count at 1, so only the share counted.
		assertEquals(1, Globals.getShareCount(activity));
		assertArrayEquals(stamped, Files.readAllBytes(logo.toPath()));

		// A save afterwards holds the logo once too; leaving deletes both temporary files.
		activity.findViewById(R.id.btn_save).performClick();
		assertArrayEquals(stamped, Files.readAllBytes(new File(Globals.getSnapshotFilePath(activity), NAME).toPath()));
		controller.pause().stop().destroy();
		assertFalse(temp.exists() || logo.exists());
	}

	@Test
	public void saveWithoutItsTempFileWritesNothing() throws Exception {
		PreviewActivity activity = start().get();
		// Removing the temporary file before saving must leave the snapshot folder without that
		// name and must not crash.
		assertTrue(temp.delete());
		activity.findViewById(R.id.btn_save).performClick();
		assertFalse(new File(Globals.getSnapshotFilePath(activity), NAME).exists());
	}

	@Test
	public void fileBitmapIsSampledToTheRequestedSize() throws Exception {
		// 120 x 90: halved when no size is asked for, else the largest power-of-two step that
		// still covers the requested size.
		assertEquals(60, HokutoUtil.getFileBitmap(temp, 0, 0).getWidth());
		// For 100 x 50, halving to 60 x 45 would not cover the request, so the sample size stays 1
		// and the width stays 120. For 30 x 20, a step of 4 gives a width of 30 and still covers
		// it, while 8 would give 15.
		assertEquals(120, HokutoUtil.getFileBitmap(temp, 100, 50).getWidth());
		assertEquals(30, HokutoUtil.getFileBitmap(temp, 30, 20).getWidth());
	}
}
