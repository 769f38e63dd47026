/*
 * Checks the saved-avatar picker. setUp adds saves 1 and 2 to the reset database, each with one
 * selection row and empty photo and voice files, and writes a thumbnail for save 2 only. The list
 * also shows a save 0 left by resetDatabase. start launches with an optional CHECK extra and idles
 * the main looper; tap inflates a fresh row from the adapter and clicks it. The tests cover the
 * newest-first list and opening a save, delete mode with its yes/no question, and the limit
 * dialogs, which open the screen in delete mode.
 */
package jp.co.evvatec.hokutonobooth.select_synth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.SaveDataDTO;
import jp.co.evvatec.hokutonobooth.db.SaveItemSelectStatusDTO;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.db.command.InsertImpl;
import jp.co.evvatec.hokutonobooth.select_synth.list.SaveListAdapter;
import jp.co.evvatec.hokutonobooth.synth.SynthActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectSynthActivityTest {

	@Before
	public void setUp() throws IOException {
		TestSupport.resetDatabase();
		android.content.Context context = RuntimeEnvironment.getApplication();
		for (String id : new String[] { "1", "2" }) {
			new InsertImpl(context, SaveDataDTO.class, new SaveDataDTO(new String[] { id })).execute();
			new InsertImpl(context, SaveItemSelectStatusDTO.class, new SaveItemSelectStatusDTO(new String[] { id, "01" })).execute();
			// Opening and closing a stream leaves an empty file, which is enough for the existence
			// checks after a delete.
			new FileOutputStream(Globals.getSynthPhotoFilePath(context, id).getPath()).close();
			new FileOutputStream(Globals.getVoiceFilePath(context, id).getPath()).close();
		}
		// 2 だけにサムネイルがある
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(
				android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(Globals.getSynthThumbFilePath(context, "2").getPath()));
	}

	private SelectSynthActivity start(SelectSynthActivity.CHECK check) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSynthActivity.class);
		// With null the extra is left out, which is the plain launch with no check.
		if (check != null) intent.putExtra(SelectSynthActivity.Params.CHECK.name(), check);
		SelectSynthActivity activity = Robolectric.buildActivity(SelectSynthActivity.class, intent).setup().get();
		// Idles so work posted during creation runs before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private View tap(SelectSynthActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.save_list);
		// A null convertView inflates a new row that is not attached to the grid, so the tap does
		// not depend on the grid having laid out its children.
		View view = grid.getAdapter().getView(position, null, grid).findViewById(R.id.save_item);
		view.performClick();
		return view;
	}

	private int trashImage(SelectSynthActivity activity) {
		// The resource the trash drawable was created from shows the mode: delete_on while
		// deleting, delete otherwise.
		return shadowOf(((ImageView) activity.findViewById(R.id.btn_trash)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsSavesNewestFirstAndOpensOne() {
		SelectSynthActivity activity = start(null);
		GridView grid = (GridView) activity.findViewById(R.id.save_list);
		SaveListAdapter adapter = (SaveListAdapter) grid.getAdapter();
		// Three entries: the two seeded saves plus save 0, highest id first, so 2 is at position 0
		// and 0 at position 2.
		assertEquals(3, adapter.getCount());
		assertEquals("2", adapter.getItem(0).getSaveId());
		assertEquals("0", adapter.getItem(2).getSaveId());
		ImageView noThumb = (ImageView) adapter.getView(1, null, grid).findViewById(R.id.save_img);
		// Position 1 is save 1, which has no thumbnail file, so its row shows R.drawable.none.
		assertEquals(R.drawable.none, shadowOf(noThumb.getDrawable()).getCreatedFromResId());
		assertNull(ShadowDialog.getLatestDialog());

		tap(activity, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SynthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SynthActivity.Parent.SAVE.name(), next.getStringExtra(SynthActivity.Params.PARENT.name()));
		// Outside delete mode, a tap opens the save in SynthActivity with parent SAVE and that
		// save's id.
		assertEquals("2", next.getStringExtra(SynthActivity.Params.SAVE_ID.name()));
	}

	@Test
	public void trashModeDeletesAfterYesOnly() {
		// CHECK.NONE behaves like no extra: no dialog at start.
		SelectSynthActivity activity = start(SelectSynthActivity.CHECK.NONE);
		assertNull(ShadowDialog.getLatestDialog());
		activity.findViewById(R.id.btn_trash).performClick();
		assertEquals(R.drawable.delete_on, trashImage(activity));

		// サンプルは削除を聞かない
		tap(activity, 2);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Position 1 is save 1; answering no leaves all three entries in place.
		tap(activity, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, ((GridView) activity.findViewById(R.id.save_list)).getAdapter().getCount());

		tap(activity, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that work queued by the yes button has run before the count and the file
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((GridView) activity.findViewById(R.id.save_list)).getAdapter().getCount());
		// Both database rows of save 2 are gone, as are its photo, thumbnail and voice files,
		// while save 1's files remain.
		assertNull(FindImpl.querySaveDataById(HokutoDBHelper.singleton(activity), "2"));
		Cursor c = FindImpl.querySaveItemSelectStatusById(HokutoDBHelper.singleton(activity), "2");
		assertEquals(0, c.getCount());
		c.close();
		assertFalse(new File(Globals.getSynthPhotoFilePath(activity, "2").getPath()).exists());
		assertFalse(new File(Globals.getSynthThumbFilePath(activity, "2").getPath()).exists());
		assertFalse(new File(Globals.getVoiceFilePath(activity, "2").getPath()).exists());
		assertTrue(new File(Globals.getSynthPhotoFilePath(activity, "1").getPath()).exists());
		assertTrue(new File(Globals.getVoiceFilePath(activity, "1").getPath()).exists());

		activity.findViewById(R.id.btn_trash).performClick();
		// A second tap on the trash button leaves delete mode and restores the plain drawable.
		assertEquals(R.drawable.delete, trashImage(activity));
	}

	@Test
	public void limitChecksShowTheirMessageInTrashMode() {
		SelectSynthActivity activity = start(SelectSynthActivity.CHECK.SYNTH_MAX);
		// A limit check shows its message at once, and the screen comes up already in delete mode.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dlg_synth_max), shadowOf(dialog).getMessage().toString());
		assertEquals(R.drawable.delete_on, trashImage(activity));

		activity = start(SelectSynthActivity.CHECK.MIN_FREE_SYNTH_SIZE);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The free-space message is formatted with "10MB".
		assertEquals(activity.getString(R.string.dlg_synth_min_free, "10MB"), shadowOf(dialog).getMessage().toString());
		assertEquals(R.drawable.delete_on, trashImage(activity));
	}
}
