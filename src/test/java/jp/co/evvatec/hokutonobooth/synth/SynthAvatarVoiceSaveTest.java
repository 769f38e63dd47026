/*
 * Runs SynthActivity end to end under Robolectric, then checks two lower rules: frame pacing in
 * AvatarRenderer and the WAV layout that ExAudioRecorder writes. Each test resets the database and
 * replaces the microphone with a source that fills every read with byte 7 and sleeps 10 ms, so
 * recordings grow in real time with known content. start launches with a parent tag and an
 * optional save id, then waits until the loading overlay is gone or the avatar-create error dialog
 * is shown. surface hands the AvatarView's renderer a 40×30 surface for tests that draw. The
 * controller field keeps the lifecycle reachable for pause, resume and destroy.
 */
package jp.co.evvatec.hokutonobooth.synth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvavan.hokuto.AvatarRenderer;
import com.velvavan.hokuto.AvatarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.SaveDataDTO;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.db.command.InsertImpl;
import jp.co.evvatec.hokutonobooth.preview.PreviewActivity;
import jp.co.evvatec.hokutonobooth.pt_buy.PtBuyActivity;
import jp.co.evvatec.hokutonobooth.synth.list.HorizontalItemSelector;
import jp.co.evvatec.hokutonobooth.synth.list.HorizontalSelectPartsAdapter;
import jp.co.evvatec.hokutonobooth.synth.list.VerticalSelectPartsAdapter;
import kankan.wheel.widget.WheelView;

/**
 * SynthActivity: new avatar, reopening a save, voice, snapshot, leaving, coming back; and the
 * rules under them (next save id, the WAV file ExAudioRecorder writes).
 */
@RunWith(RobolectricTestRunner.class)
public class SynthAvatarVoiceSaveTest {

	/**
	 * The order is fixed: selections reads head and then these five, the same order the saved rows
	 * are compared in.
	 */
	private static final int[] FACES = { R.id.face1_selector, R.id.face2_selector, R.id.face3_selector, R.id.face4_selector, R.id.face5_selector };
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set by every start call, so it always drives the most recently launched screen.
	 */
	private ActivityController<SynthActivity> controller;

	@Before
	public void setUp() {
		TestSupport.resetDatabase();
		// The microphone (host): a steady tone of byte 7, read in real time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Each read fills exactly the requested range and reports it full, so there are no
				// short reads, and the 10 ms sleep paces the recording in real time.
				Arrays.fill(data, offset, offset + size, (byte) 7);
				try { Thread.sleep(10); } catch (InterruptedException e) { }
				return size;
			}
		});
	}

	// ---- helpers ------------------------------------------------------------------------

	private static <T> T waitFor(Callable<T> check) throws Exception {
		// Each round advances the looper 100 ms and sleeps 20 ms. The first value that is neither
		// null nor FALSE is returned, so the same helper waits on conditions and fetches objects
		// such as an Intent; after 300 rounds it throws.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T v = check.call();
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The photo the camera (or gallery copy) leaves; a real PNG, or bytes that are no image. */
	private static void photo(File file, boolean image) throws Exception {
		if (image) {
			// A 16×12 PNG is enough for the avatar build.
			ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", file);
		} else {
			FileOutputStream out = new FileOutputStream(file);
			out.write("no image".getBytes());
			out.close();
		}
	}

	/** Starts the screen as SelectPhotoActivity / SelectSynthActivity do and waits for the build. */
	private SynthActivity start(SynthActivity.Parent parent, String saveId) throws Exception {
		Intent intent = new Intent(ctx, SynthActivity.class).putExtra(SynthActivity.Params.PARENT.name(), parent.name());
		if (saveId != null) intent.putExtra(SynthActivity.Params.SAVE_ID.name(), saveId);
		controller = Robolectric.buildActivity(SynthActivity.class, intent).setup();
		final SynthActivity a = controller.get();
		// Stopping on either outcome lets the undecodable-photo test reach its error dialog
		// instead of timing out.
		waitFor(() -> a.findViewById(R.id.avatar_layout_overlay).getVisibility() == View.GONE || errorDialog() != null);
		return a;
	}

	private SynthActivity newAvatar() throws Exception {
		// Writes the pending photo at the empty-id path, just as the camera would.
		photo(new File(Globals.getSynthPhotoFilePath(ctx, "").getPath()), true);
		return start(SynthActivity.Parent.CAMERA, null);
	}

	private AlertDialog errorDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing message into "null" rather than failing; only a dialog
		// showing the create-error text is returned.
		return d != null && ctx.getString(R.string.dlg_avatar_create_error).equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
	}

	/** The GL host: gives the renderer its surface, which Robolectric never does. */
	private static void surface(Activity a) {
		ViewGroup layout = (ViewGroup) a.findViewById(R.id.avatar_layout);
		// Child 0 of avatar_layout is the AvatarView whose renderer gets the surface.
		AvatarRenderer r = ((AvatarView) layout.getChildAt(0)).getAvatarRenderer();
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 40, 30);
	}

	/** Ids of the six selected parts: head, then face1..5. */
	private static List<String> selections(Activity a) {
		List<String> ids = new ArrayList<String>();
		HorizontalItemSelector head = (HorizontalItemSelector) a.findViewById(R.id.head_selector);
		// The head uses a HorizontalItemSelector mapped through getItemPosition; the five face
		// parts use WheelView adapters.
		ids.add(((HorizontalSelectPartsAdapter) head.getAdapter()).getItemPosition(head.getCurrentItem()).getItemViewDTO().getId());
		for (int id : FACES) {
			WheelView w = (WheelView) a.findViewById(id);
			ids.add(((VerticalSelectPartsAdapter) w.getViewAdapter()).getSelectItem(w.getCurrentItem()).getItemViewDTO().getId());
		}
		return ids;
	}

	private List<String> savedSelections(String saveId) {
		List<String> ids = new ArrayList<String>();
		Cursor c = FindImpl.querySaveItemSelectStatusById(HokutoDBHelper.singleton(ctx), saveId);
		while (c.moveToNext()) ids.add(c.getString(c.getColumnIndex("item_id")));
		c.close();
		return ids;
	}

	private static boolean exists(android.net.Uri uri) {
		return new File(uri.getPath()).exists();
	}

	// ---- screens -----------------------------------------------------------------------

	@Test
	public void newAvatarTakesNextIdAndAnUndecodablePhotoClosesTheScreen() throws Exception {
		// The seed holds save 0, so the new avatar is 1.
		SynthActivity a = newAvatar();
		// The pending photo is moved under the new id: the empty-id file is gone and both the file
		// and the database row for 1 exist.
		assertFalse(exists(Globals.getSynthPhotoFilePath(ctx, "")));
		assertTrue(exists(Globals.getSynthPhotoFilePath(ctx, "1")));
		assertNotNull(FindImpl.querySaveDataById(HokutoDBHelper.singleton(ctx), "1"));
		assertEquals(6, selections(a).size());

		// The host's decoder rejects bytes that are no image, as a device does.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		photo(new File(Globals.getSynthPhotoFilePath(ctx, "").getPath()), false);
		SynthActivity bad = start(SynthActivity.Parent.LIBRALY, null);
		// The overlay stays up, and the error dialog is the only way out.
		assertEquals(View.VISIBLE, bad.findViewById(R.id.avatar_layout_overlay).getVisibility());
		errorDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bad.isFinishing());
		// A failed build leaves no save 2 row behind.
		assertEquals(null, FindImpl.querySaveDataById(HokutoDBHelper.singleton(ctx), "2"));
	}

	@Test
	public void nextSaveIdFollowsTheNumericallyLastSave() throws Exception {
		// With save_data empty, the first new avatar gets id 0.
		HokutoDBHelper.singleton(ctx).getWritableDatabase().execSQL("DELETE FROM save_data");
		newAvatar();
		assertTrue(exists(Globals.getSynthPhotoFilePath(ctx, "0")));
		// With saves 0, 9 and 10, the next id is 11. Comparing as text would make "9" the largest
		// and give 10 again, which is already taken.
		for (String id : new String[] { "9", "10" }) {
			new InsertImpl(ctx, SaveDataDTO.class, new SaveDataDTO(new String[] { id })).execute();
		}
		newAvatar();
		assertTrue(exists(Globals.getSynthPhotoFilePath(ctx, "11")));
		assertNotNull(FindImpl.querySaveDataById(HokutoDBHelper.singleton(ctx), "11"));
	}

	@Test
	public void reopenedSaveGetsItsSelectionsBack() throws Exception {
		// Seed save 0: 02, 11, 21, 31, 41, 51 (each the second entry of its selector).
		photo(new File(Globals.getSynthPhotoFilePath(ctx, "0").getPath()), true);
		SynthActivity a = start(SynthActivity.Parent.SAVE, "0");
		// A second of looper time passes before the selectors are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("02", "11", "21", "31", "41", "51"), selections(a));
	}

	@Test
	public void voiceRecordsAWavAndPlaysIt() throws Exception {
		SynthActivity a = newAvatar();
		File wav = new File(Globals.getVoiceFilePath(a, "1").getPath());
		View record = a.findViewById(R.id.btn_record), recordOn = a.findViewById(R.id.record_on), playOn = a.findViewById(R.id.play_on);

		// A second tap stops the recording.
		record.performClick();
		assertEquals(View.VISIBLE, recordOn.getVisibility());
		// A real sleep lets the recorder thread read some 10 ms chunks.
		Thread.sleep(100);
		record.performClick();
		assertEquals(View.INVISIBLE, recordOn.getVisibility());
		long first = wav.length();
		// More than 44 bytes means there is audio data beyond the WAV header.
		assertTrue(first > 44);

		// Untouched, it stops by itself after 5 s.
		record.performClick();
		Thread.sleep(100);
		// At 4900 ms of looper time the recording is still on; 200 ms more passes the 5 s mark and
		// it stops by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(View.VISIBLE, recordOn.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.INVISIBLE, recordOn.getVisibility());
		assertTrue(wav.length() > 44);

		// The host's player knows the file by what a WAV reader finds in it.
		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		// Duration in ms is frames × 1000 / frame rate: for example, 22050 frames at 44100 Hz give
		// 500 ms.
		int ms = (int) (in.getFrameLength() * 1000 / (long) in.getFormat().getFrameRate());
		in.close();
		// Registering that duration lets the shadow player complete after ms of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records each new player's shadow, so the first one can be checked after a second play.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		a.findViewById(R.id.btn_play).performClick();
		assertEquals(View.VISIBLE, playOn.getVisibility());
		// A 100 ms margin past the end of playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 100));
		assertEquals(View.INVISIBLE, playOn.getVisibility());

		// Playing again releases the ended player.
		a.findViewById(R.id.btn_play).performClick();
		assertEquals(View.VISIBLE, playOn.getVisibility());
		assertEquals(2, players.size());
		// The second play creates a new player, and the first is in state END, meaning it was
		// released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void closingWhileRecordingStopsTheRecorderAndDropsItsAutoStop() throws Exception {
		SynthActivity a = newAvatar();
		surface(a);
		File wav = new File(Globals.getVoiceFilePath(a, "1").getPath());
		a.findViewById(R.id.btn_record).performClick();
		Thread.sleep(100);
		// The screen is torn down while the recorder is still running.
		controller.pause().stop().destroy();
		// The header counts what was recorded, and the 5 s auto-stop no longer runs.
		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		// A non-zero frame length shows the header was written with the recorded size.
		assertTrue(in.getFrameLength() > 0);
		in.close();
		// Idling past the 5 s mark must throw nothing now that the screen is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void snapshotWritesFilesAndOpensPreview() throws Exception {
		final SynthActivity a = newAvatar();
		surface(a);
		a.findViewById(R.id.btn_snapshot).performClick();
		// waitFor returns the started Intent itself once there is one.
		Intent next = waitFor(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
		String name = next.getStringExtra(PreviewActivity.Params.SNAPSHOT_FILE_NAME.name());
		assertTrue(new File(Globals.getOutputMediaFile(a), name).length() > 0);
		// The snapshot also writes the save's thumbnail.
		assertTrue(exists(Globals.getSynthThumbFilePath(a, "1")));
	}

	@Test
	public void leavingSavesPaidSelectionsAndAsksAboutUnpaidOnes() throws Exception {
		SynthActivity a = newAvatar();
		surface(a);
		// A new avatar starts on owned, unlocked parts: pausing saves them and the thumbnail.
		List<String> chosen = selections(a);
		controller.pause();
		// Selections reach the database during pause itself; the thumbnail is written later, hence
		// the wait below.
		assertEquals(chosen, savedSelections("1"));
		waitFor(() -> exists(Globals.getSynthThumbFilePath(a, "1")));
		controller.resume();

		// An unpaid part (12, 300 pt): back asks first, and yes closes the screen.
		WheelView face1 = (WheelView) a.findViewById(R.id.face1_selector);
		// getItemIdIndex finds the wheel index of item 12.
		face1.setCurrentItem(((VerticalSelectPartsAdapter) face1.getViewAdapter()).getItemIdIndex("12"));
		a.findViewById(R.id.btn_back).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.dlg_no_save), String.valueOf(shadowOf(ask).getMessage()));
		// Back only asks the question; the screen keeps running until yes.
		assertFalse(a.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void comingBackRefreshesPointsRebuildsAvatarAndUnlocksSharedItem() throws Exception {
		final SynthActivity a = newAvatar();
		// From PtBuyActivity: the carried points label is read again.
		a.findViewById(R.id.btn_pt_buy).performClick();
		Intent ptBuy = shadowOf(a).getNextStartedActivity();
		assertEquals(PtBuyActivity.class.getName(), ptBuy.getComponent().getClassName());
		// The new point value is stored before the result arrives, so the screen must read it
		// again to show 1234.
		Globals.setCarriedPoint(ctx, 1234);
		shadowOf(a).receiveResult(ptBuy, Activity.RESULT_OK, null);
		assertEquals("1234", ((TextView) a.findViewById(R.id.carried_point)).getText().toString());

		// From SpSynthActivity after a share: a fresh AvatarView is built and item 26 unlocks.
		final ViewGroup layout = (ViewGroup) a.findViewById(R.id.avatar_layout);
		final View old = layout.getChildAt(0);
		Globals.setShareCount(ctx, 1);
		// Calls the result handler directly with the request code, since no started intent is
		// matched here.
		shadowOf(a).callOnActivityResult(1 /* REQUEST_SP_SYNTH */, Activity.RESULT_OK, null);
		assertTrue(layout.getChildAt(0) instanceof AvatarView && layout.getChildAt(0) != old);
		// The overlay covers the avatar while it is rebuilt, and it is gone once the new build
		// completes.
		assertEquals(View.VISIBLE, a.findViewById(R.id.avatar_layout_overlay).getVisibility());
		waitFor(() -> a.findViewById(R.id.avatar_layout_overlay).getVisibility() == View.GONE);
		// Item 26 gets an unlock row, its selector entry shows it unlocked, and the last KPI row
		// logs item_open for 26.
		assertNotNull(FindImpl.queryItemUnlock(HokutoDBHelper.singleton(ctx), "26"));
		WheelView face2 = (WheelView) a.findViewById(R.id.face2_selector);
		assertTrue(((VerticalSelectPartsAdapter) face2.getViewAdapter()).getSelectItem("26").getItemViewDTO().getLockFlg().isUnlock());
		Cursor kpi = FindImpl.queryAllKPIData(HokutoDBHelper.singleton(ctx));
		assertTrue(kpi.moveToLast());
		assertEquals("item_open", kpi.getString(kpi.getColumnIndex("logger")));
		assertEquals("26", kpi.getString(kpi.getColumnIndex("itemid")));
		kpi.close();
	}

	// ---- rules: frame pacing, the WAV file --------------------------------------------------

	@Test
	public void framesArePacedAtThirtyPerSecond() throws Exception {
		newAvatar();
		// A standalone renderer; the first frame runs outside the timed span.
		AvatarRenderer r = new AvatarRenderer(false);
		r.onDrawFrame(null);
		long start = System.currentTimeMillis();
		for (int i = 0; i < 6; i++) r.onDrawFrame(null);
		// Six more frames take six periods of 33 ms, with no frame let through unpaced.
		assertTrue(System.currentTimeMillis() - start >= 6 * 33 - 6);
	}

	// ---- rule: the WAV file ---------------------------------------------------------------

	@Test
	public void recorderWritesPcmWavWithMatchingHeader() throws Exception {
		File f = new File(ctx.getFilesDir(), "v.wav");
		ExAudioRecorder r = ExAudioRecorder.getInstance(false);
		r.setOutputFile(f.getPath());
		// The calls run in this order: prepare, start, stop, reset, release.
		r.prepare();
		r.start();
		Thread.sleep(80);
		r.stop();
		r.reset();
		r.release();
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		javax.sound.sampled.AudioFormat format = in.getFormat();
		assertEquals(javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED, format.getEncoding());
		assertEquals(44100f, format.getSampleRate(), 0f);
		assertEquals(16, format.getSampleSizeInBits());
		assertEquals(1, format.getChannels());
		assertFalse(format.isBigEndian());
		byte[] pcm = in.readAllBytes();
		in.close();
		// Every byte the microphone gave is there, and the header counts exactly those.
		assertEquals(f.length() - 44, pcm.length);
		// A 16-bit mono frame is 2 bytes, so the frame count is half the data length.
		assertEquals(pcm.length, in.getFrameLength() * 2);
		assertTrue(pcm.length > 0);
		// Every data byte is the 7 the microphone source supplied.
		for (byte b : pcm) assertEquals(7, b);
	}
}
