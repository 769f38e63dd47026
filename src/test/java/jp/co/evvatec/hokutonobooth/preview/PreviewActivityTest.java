package jp.co.evvatec.hokutonobooth.preview;

import static jp.co.evvatec.hokutonobooth.info.ShareTestSupport.*;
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

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;

/** Issue 6, job 3: the preview of SynthActivity's snapshot. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	private static final String NAME = "snapshot_20240101120000.jpg";
	private File temp;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDatabase();
		temp = new File(Globals.getOutputMediaFile(RuntimeEnvironment.getApplication()), NAME);
		writeImage(temp, 120, 90);
	}

	private ActivityController<PreviewActivity> start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
		intent.putExtra(PreviewActivity.Params.SNAPSHOT_FILE_NAME.name(), NAME);
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
	}

	@Test
	public void previewShowsSavesWithLogoAndLeavingDeletesTheTempFile() throws Exception {
		ActivityController<PreviewActivity> controller = start();
		PreviewActivity activity = controller.get();
		assertEquals(120, ((ImageView) activity.findViewById(R.id.previewImage)).getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_mail).getVisibility());

		activity.findViewById(R.id.btn_save).performClick();
		File dest = new File(Globals.getSnapshotFilePath(activity), NAME);
		assertTrue(isJpeg(dest));
		assertEquals(90, BitmapFactory.decodeFile(dest.getPath()).getHeight());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dest.getAbsolutePath()));
		assertEquals(String.format(activity.getString(R.string.dlg_snapshot_save_path), dest.getPath()),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(temp.exists());
		assertTrue(dest.exists());
	}

	@Test
	public void mailAndShareSendTheTempFile() throws Exception {
		install(MAIL);
		install(FACEBOOK);
		PreviewActivity activity = start().get();
		Uri file = Uri.parse("file://" + temp.getAbsolutePath());

		View mail = activity.findViewById(R.id.btn_mail);
		assertEquals(View.VISIBLE, mail.getVisibility());
		mail.performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals(file, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(isJpeg(temp));

		activity.findViewById(R.id.btn_share).performClick();
		ListView list = shownList();
		assertEquals(5, list.getAdapter().getCount());
		tap(list, 0);
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals(FACEBOOK, facebook.getComponent().getPackageName());
		assertEquals(file, facebook.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(1, Globals.getShareCount(activity));
	}
}
