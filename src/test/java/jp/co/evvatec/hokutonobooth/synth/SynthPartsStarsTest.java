/*
 * Robolectric tests that open SynthActivity on seed save 0 and drive it the way a user would:
 * selecting parts, buying them, unlocking locked parts, seven stars with the SP gestures, and the
 * avatar tap. Each test resets the database, optionally seeds points, purchases or unlocks, then
 * calls open(), which stores the activity in the shared field a that every view helper reads.
 * Actions go through the helpers, and each one is followed by idling the paused main looper so
 * posted work runs. Results are then read back from labels, drawable resource ids, the latest
 * AlertDialog, the next started Intent and direct database queries.
 */
package jp.co.evvatec.hokutonobooth.synth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvavan.hokuto.AvatarRenderer;
import com.velvavan.hokuto.AvatarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.ItemBuyDTO;
import jp.co.evvatec.hokutonobooth.db.ItemUnlockDTO;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.db.command.InsertImpl;
import jp.co.evvatec.hokutonobooth.db.view.ItemViewDTO;
import jp.co.evvatec.hokutonobooth.pt_buy.PtBuyActivity;
import jp.co.evvatec.hokutonobooth.sp_synth.SpSynthActivity;
import jp.co.evvatec.hokutonobooth.synth.list.HorizontalItemSelector;
import jp.co.evvatec.hokutonobooth.synth.list.HorizontalSelectPartsAdapter;
import jp.co.evvatec.hokutonobooth.synth.list.PartsItem;
import jp.co.evvatec.hokutonobooth.synth.list.VerticalSelectPartsAdapter;
import kankan.wheel.widget.WheelView;

/**
 * SynthActivity: choosing parts, buying them, seven stars and the SP gestures, the avatar tap;
 * and the rules under them (calcPt, calcSevenStar, UnlockManager's keys and unlocks).
 * Seed facts used: save 0 holds 02, 11, 21, 31, 41, 51 (all owned); 05, 12, 22, 32, 42, 52 cost
 * 300 and 08, 18, 27, 39, 09 cost 500; 09, 27 (key 08), 39 (key 18), 19 and 26 (share) are locked;
 * SP01 (02, 11) is the only unlocked SP.
 */
@RunWith(RobolectricTestRunner.class)
public class SynthPartsStarsTest {

	/**
	 * Order matches selectedItems(): index 0 is the head and indexes 1 to 5 are these wheels, so
	 * selected().get(2) is the face2 part.
	 */
	private static final int[] FACES = { R.id.face1_selector, R.id.face2_selector, R.id.face3_selector, R.id.face4_selector, R.id.face5_selector };
	/**
	 * Globals and HokutoDBHelper.singleton are both given this application context, so points and
	 * share counts set here are what the activity reads.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set only by open(); helpers that call a.findViewById throw NullPointerException if used
	 * before it.
	 */
	private SynthActivity a;

	@Before
	public void setUp() {
		// Tests that insert rows, update items or set points do so after this reset and before
		// open(), so the activity builds from the changed data.
		TestSupport.resetDatabase();
	}

	// ---- helpers ------------------------------------------------------------------------

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task due by then; idle(0)
		// runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens seed save 0 as SelectSynthActivity does, waits for the build and its selections. */
	private void open() throws Exception {
		// Writes a 16x12 RGB PNG to the photo path for save "0", so the activity finds an image
		// file when it loads the save.
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", new File(Globals.getSynthPhotoFilePath(ctx, "0").getPath()));
		Intent intent = new Intent(ctx, SynthActivity.class)
				.putExtra(SynthActivity.Params.PARENT.name(), SynthActivity.Parent.SAVE.name())
				.putExtra(SynthActivity.Params.SAVE_ID.name(), "0");
		// setup() takes the activity through create, start, resume and visible in one call.
		a = Robolectric.buildActivity(SynthActivity.class, intent).setup().get();
		// Polls at most 300 times until the overlay is hidden. The real 20 ms sleep lets work on
		// other threads progress, since idleFor only moves the main looper. If the overlay never
		// hides, the loop simply ends and the next assertion reports the state.
		for (int i = 0; i < 300 && a.findViewById(R.id.avatar_layout_overlay).getVisibility() != View.GONE; i++) {
			idle(100);
			Thread.sleep(20);
		}
		// Extra looper time for selections posted after the overlay hides.
		idle(600);
		assertEquals(Arrays.asList("02", "11", "21", "31", "41", "51"), selected());
		// After this reset, dialog() returns null until a new dialog is shown, which the
		// assertNull checks rely on.
		ShadowAlertDialog.reset();  // the progress dialog is gone
		// The GL host gives the renderer its surface (Robolectric never does), so captures work.
		AvatarRenderer renderer = ((AvatarView) avatar()).getAvatarRenderer();
		// Calls follow the GLSurfaceView.Renderer order: surface created first, then a 40x30 size.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 40, 30);
	}

	private HorizontalItemSelector head() {
		return (HorizontalItemSelector) a.findViewById(R.id.head_selector);
	}

	private HorizontalSelectPartsAdapter headAdapter() {
		return (HorizontalSelectPartsAdapter) head().getAdapter();
	}

	private WheelView wheel(int id) {
		return (WheelView) a.findViewById(id);
	}

	private static VerticalSelectPartsAdapter adapter(WheelView w) {
		return (VerticalSelectPartsAdapter) w.getViewAdapter();
	}

	/** The six selected parts: head, then face1..5. */
	private List<PartsItem> selectedItems() {
		List<PartsItem> items = new ArrayList<PartsItem>();
		// The head pager maps a position with getItemPosition and the wheels with getSelectItem;
		// both yield a PartsItem.
		items.add(headAdapter().getItemPosition(head().getCurrentItem()));
		for (int id : FACES) {
			items.add(adapter(wheel(id)).getSelectItem(wheel(id).getCurrentItem()));
		}
		return items;
	}

	private List<String> selected() {
		List<String> ids = new ArrayList<String>();
		for (PartsItem item : selectedItems()) ids.add(item.getItemViewDTO().getId());
		return ids;
	}

	/** Moves the selector that holds each part to it, as the pager and wheels do. */
	private void select(String... ids) {
		for (String id : ids) {
			// A negative index means the id is not in the head list. Each id moves only the
			// selectors that hold it, so select("05", "12") leaves the other wheels where they
			// were.
			if (headAdapter().getItemIndex(id) >= 0) head().setCurrentItem(headAdapter().getItemIndex(id));
			for (int f : FACES) {
				// Every face wheel holding the id is moved, so an id present in two wheels would
				// move both.
				if (adapter(wheel(f)).getItemIdIndex(id) >= 0) wheel(f).setCurrentItem(adapter(wheel(f)).getItemIdIndex(id));
			}
		}
		// Runs the change handlers now due, so labels and markers reflect the new selection before
		// the caller asserts.
		idle(0);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		// Gives follow-up work posted by the click 150 ms of looper time.
		idle(150);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int res(ImageView v) {
		// Returns 0 when the view has no drawable; otherwise the resource id the shadow recorded
		// when the drawable was created.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private int res(int id) {
		return res((ImageView) a.findViewById(id));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now and metaState is 0; the event is dispatched
		// straight to the view, bypassing any parent.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger down at x and up at x2 (a tap when equal, a swipe or flick otherwise). */
	private static void stroke(View v, float x, float x2, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		// No move events are sent in between, so a swipe jumps from x to x2 in one step.
		touch(v, MotionEvent.ACTION_UP, x2, y);
	}

	private static void stroke(View v, float x, float x2) {
		stroke(v, x, x2, 100);
	}

	/** Taps the middle (current) item of a wheel. */
	private static void tapWheel(WheelView w) {
		// The current item sits at the centre, so this taps the selected entry rather than a
		// neighbour.
		stroke(w, w.getWidth() / 2f, w.getWidth() / 2f, w.getHeight() / 2f);
	}

	private View avatar() {
		// The avatar view is the first child; balloons are added after it, which balloons() and
		// the gravity check depend on.
		return ((ViewGroup) a.findViewById(R.id.avatar_layout)).getChildAt(0);
	}

	/** Drawables of the balloons now shown over the avatar. */
	private List<Integer> balloons() {
		List<Integer> ids = new ArrayList<Integer>();
		ViewGroup layout = (ViewGroup) a.findViewById(R.id.avatar_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Only ImageView children count; the tests expecting an empty list show the avatar
			// child itself is not counted.
			if (layout.getChildAt(i) instanceof ImageView) ids.add(res((ImageView) layout.getChildAt(i)));
		}
		return ids;
	}

	private static AlertDialog dialog() {
		// Null after ShadowAlertDialog.reset() until another AlertDialog is shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** OK (or yes) on the open dialog; it is gone afterwards. */
	private static void ok() {
		// Throws NullPointerException if no dialog is open.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Clears the record so the next dialog() sees only dialogs opened later.
		ShadowAlertDialog.reset();
	}

	private List<String> column(String sql) {
		List<String> values = new ArrayList<String>();
		// Reads column 0 of each row as a string, so the SQL must select the wanted column first.
		Cursor c = HokutoDBHelper.singleton(ctx).getReadableDatabase().rawQuery(sql, null);
		while (c.moveToNext()) values.add(c.getString(0));
		c.close();
		return values;
	}

	private List<String> kpi() {
		List<String> rows = new ArrayList<String>();
		// Each row becomes "logger itemid", e.g. "buy 08". The tests compare whole lists, so the
		// order returned by queryAllKPIData matters.
		Cursor c = FindImpl.queryAllKPIData(HokutoDBHelper.singleton(ctx));
		while (c.moveToNext()) rows.add(c.getString(c.getColumnIndex("logger")) + " " + c.getString(c.getColumnIndex("itemid")));
		c.close();
		return rows;
	}

	private boolean unlocked(String itemId) {
		// An item counts as unlocked exactly when an unlock row exists for its id.
		return FindImpl.queryItemUnlock(HokutoDBHelper.singleton(ctx), itemId) != null;
	}

	// ---- screens -----------------------------------------------------------------------

	@Test
	public void choosingPartsKeepsUsePtAndCarriedPointsCurrent() throws Exception {
		// Set before open() so the carried label starts at 700.
		Globals.setCarriedPoint(ctx, 700);
		open();
		// Every part in save 0 is owned, so nothing is due.
		assertEquals("0", text(R.id.use_pt_label));
		assertEquals("700", text(R.id.carried_point));

		// Random in the normal view only takes owned, unlocked parts.
		Set<List<String>> seen = new HashSet<List<String>>();
		// Eight random picks; seen.size() > 1 needs at least two different outcomes.
		for (int i = 0; i < 8; i++) {
			click(R.id.btn_random);
			seen.add(selected());
			for (PartsItem item : selectedItems()) {
				assertTrue(item.getItemViewDTO().getBuyFlg().isBuy() && item.getItemViewDTO().getLockFlg().isUnlock());
			}
			assertEquals("0", text(R.id.use_pt_label));
		}
		assertTrue(seen.size() > 1);

		click(R.id.btn_select_parts);
		assertEquals(View.VISIBLE, a.findViewById(R.id.parts_select_layout).getVisibility());
		// Starts from a known selection before moving single selectors.
		select("02", "11", "21", "31", "41", "51");
		// Head pager to 05 (300).
		head().setCurrentItem(headAdapter().getItemIndex("05"));
		idle(0);
		assertEquals("300", text(R.id.use_pt_label));
		// Face2 wheel dragged up one item: 21 -> 22 (300); the carried label is read again.
		Globals.setCarriedPoint(ctx, 650);
		WheelView face2 = wheel(R.id.face2_selector);
		// step is one item height, so dragging up by it moves the wheel forward exactly one item.
		float x = face2.getWidth() / 2f, y = face2.getHeight() / 2f, step = face2.getChildAt(0).getHeight();
		touch(face2, MotionEvent.ACTION_DOWN, x, y);
		touch(face2, MotionEvent.ACTION_MOVE, x, y - step / 2);
		touch(face2, MotionEvent.ACTION_MOVE, x, y - step);
		touch(face2, MotionEvent.ACTION_UP, x, y - step);
		idle(0);
		assertEquals("22", selected().get(2));
		// 05 (300) + 22 (300) = 600.
		assertEquals("600", text(R.id.use_pt_label));
		assertEquals("650", text(R.id.carried_point));

		// Tapping SP04 on the SP wheel selects its set (05, 42) with the SP marker, the rest go to none.
		WheelView sp = wheel(R.id.sp_selector);
		// Zero-based index, so 3 is SP04.
		sp.setCurrentItem(3);
		tapWheel(sp);
		idle(0);
		// Tapping the current SP fills the whole set: 05 and 42 come from SP04, and 10, 20, 30, 50
		// are the none entries. 05 and 42 cost 300 each, so the total stays 600.
		assertEquals(Arrays.asList("05", "10", "20", "30", "42", "50"), selected());
		assertTrue(selectedItems().get(0).isSpSet() && selectedItems().get(4).isSpSet());
		assertEquals("600", text(R.id.use_pt_label));

		// The parts view's random takes from all parts, so unpaid or locked ones come up too.
		boolean unowned = false;
		// Stops as soon as a pick holds an unpaid or locked part, after at most 30 clicks.
		for (int i = 0; i < 30 && !unowned; i++) {
			click(R.id.btn_parts_select_random);
			long pt = 0;
			for (PartsItem item : selectedItems()) {
				ItemViewDTO dto = item.getItemViewDTO();
				if (dto.getBuyFlg().isNotBuy() || dto.getLockFlg().isLock()) unowned = true;
				// Mirrors the pricing rule: an unpaid part counts only when it is unlocked, so 05
				// plus locked 39 gives 300, not 800.
				if (dto.getBuyFlg().isNotBuy() && dto.getLockFlg().isUnlock()) pt += dto.getPt();
			}
			assertEquals(String.valueOf(pt), text(R.id.use_pt_label));
		}
		assertTrue(unowned);
	}

	@Test
	public void usePtBuysAsksForPointsAndPointsToUnlockKeys() throws Exception {
		Globals.setCarriedPoint(ctx, 1000);
		open();
		click(R.id.btn_select_parts);

		// Enough points: 08 is bought, 500 deducted, and 09 and 27 unlock.
		select("08");
		assertEquals("500", text(R.id.use_pt_label));
		// 1000 carried covers 500, so the purchase goes through without a dialog.
		click(R.id.btn_use_pt);
		assertTrue(column("SELECT id FROM item_buy").contains("08"));
		assertEquals(500, Globals.getCarriedPoint(ctx));
		assertEquals("500", text(R.id.carried_point));
		assertEquals("0", text(R.id.use_pt_label));
		assertTrue(unlocked("09") && unlocked("27"));
		assertTrue(headAdapter().getItemById("09").getItemViewDTO().getLockFlg().isUnlock());
		// The purchase is logged before the two unlocks it causes.
		assertEquals(Arrays.asList("buy 08", "item_open 09", "item_open 27"), kpi());

		// Too few points: it asks, no stays, yes opens PtBuyActivity; nothing is bought.
		select("05", "12");
		click(R.id.btn_use_pt);
		// getMessage returns a CharSequence, hence String.valueOf.
		assertEquals(ctx.getString(R.string.dlg_short_pt), String.valueOf(shadowOf(dialog()).getMessage()));
		// Presses yes, which is what starts PtBuyActivity.
		ok();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PtBuyActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(column("SELECT id FROM item_buy").contains("05"));
		assertEquals(500, Globals.getCarriedPoint(ctx));

		// A locked part (39): its key (18) is shown, and OK moves the selectors to the key.
		select("39");
		click(R.id.btn_use_pt);
		View view = shadowOf(dialog()).getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.item_unlock_dialog).getVisibility());
		assertEquals(R.drawable.parts_18, res((ImageView) view.findViewById(R.id.item_img)));
		ok();
		// Moving to the key sets face1 to 18; the head and the other wheels go to their none
		// entries.
		assertEquals(Arrays.asList("01", "18", "20", "30", "40", "50"), selected());
		assertTrue(selectedItems().get(1).isLockSet());
		assertFalse(column("SELECT id FROM item_buy").contains("39"));
	}

	@Test
	public void sevenStarsAndEachSpGestureOpenSpSynth() throws Exception {
		// Every part owned, so each SP's set can be selected; the SPs unlock as they are played.
		for (String id : new String[] { "05", "08", "09", "12", "18", "19", "22", "27", "32", "39", "42", "52" }) {
			// Together with the seed, these purchases make every part owned.
			ItemBuyDTO buy = new ItemBuyDTO();
			buy.setId(id);
			new InsertImpl(ctx, ItemBuyDTO.class, buy).execute();
		}
		// Unlocks every locked part, so no SP set is blocked by a lock.
		for (String id : new String[] { "09", "19", "26", "27", "39" }) {
			ItemUnlockDTO unlock = new ItemUnlockDTO();
			unlock.setId(id);
			new InsertImpl(ctx, ItemUnlockDTO.class, unlock).execute();
		}
		open();
		// Index i holds the cut-ins of SP(i+1); cutin2 marks a completed gesture.
		int[] cutin1 = { R.drawable.sp01cutin_1, R.drawable.sp02cutin_1, R.drawable.sp03cutin_1, R.drawable.sp04cutin_1, R.drawable.sp05cutin_1, R.drawable.sp06cutin_1, R.drawable.sp07cutin_1 };
		int[] cutin2 = { R.drawable.sp01cutin_2, R.drawable.sp02cutin_2, R.drawable.sp03cutin_2, R.drawable.sp04cutin_2, R.drawable.sp05cutin_2, R.drawable.sp06cutin_2, R.drawable.sp07cutin_2 };
		// SPs each run unlocks: 01 -> 02, 03, 04; the last of 02-04 -> 05, 06; the last of 05, 06 -> 07.
		String[][] unlocks = { { "02", "03", "04" }, {}, {}, { "05", "06" }, {}, { "07" }, {} };
		ImageView cutin = (ImageView) a.findViewById(R.id.cutin_sp_action_img);
		// Strokes per SP; the zeros are SP2, SP6 and SP7, which complete by a hold, a continuous
		// swipe or waiting.
		int[] count = { 10, 0, 5, 7, 3, 0, 0 };
		for (int i = 0; i < 7; i++) {
			String spId = "0" + (i + 1);
			click(R.id.btn_select_parts);
			// Selecting and tapping the SP fills its set; the parts view's seven-star button then
			// returns to the normal view at seven stars.
			wheel(R.id.sp_selector).setCurrentItem(i);
			tapWheel(wheel(R.id.sp_selector));
			idle(0);
			click(R.id.btn_parts_select_seven_star);
			assertEquals(R.drawable.seven_star_land_07, res(R.id.btn_seven_star));
			assertEquals(View.VISIBLE, a.findViewById(R.id.seven_star_tap_guide).getVisibility());

			click(R.id.btn_seven_star);
			assertEquals(cutin1[i], res(cutin));
			idle(1500);
			View av = avatar();
			// Not checked for SP07, whose action needs no input.
			if (i < 6) assertEquals(View.VISIBLE, a.findViewById(R.id.sp_action_dialog).getVisibility());
			// SP1 ten taps, SP3 five swipes, SP4 seven taps, SP5 three flicks; one short does nothing.
			boolean swipe = i == 2 || i == 4;
			for (int k = 0; k < count[i]; k++) {
				// Before the last stroke the first cut-in is still shown, proving count - 1
				// strokes do not complete the action.
				if (k == count[i] - 1) assertEquals(cutin1[i], res(cutin));
				// Swipes alternate: even k goes 50 to 300 and odd k goes 300 to 50, because 350 -
				// from mirrors the start. Taps stay at 100.
				float from = swipe ? (k % 2 == 0 ? 50 : 300) : 100;
				stroke(av, from, swipe ? 350 - from : from);
			}
			long t0 = System.currentTimeMillis();
			if (i == 1) touch(av, MotionEvent.ACTION_DOWN, 100, 100);  // SP2: a hold
			if (i == 5) {  // SP6: swiping on
				touch(av, MotionEvent.ACTION_DOWN, 50, 100);
				touch(av, MotionEvent.ACTION_MOVE, 300, 100);
			}
			if (i == 6) {  // SP7: nothing to do, it completes 3 s after the action starts
				idle(2000);
				assertEquals(cutin1[i], res(cutin));
				idle(1000);
			}
			// The hold and the repeated swipe are timed on a worker thread in real time.
			for (int k = 0; k < 400 && res(cutin) != cutin2[i]; k++) {
				shadowOf(Looper.getMainLooper()).idle();
				ShadowLog.clear();
				Thread.sleep(25);
			}
			// t0 is taken after the strokes, so SP2's hold must last at least 5 s and SP6's swipe
			// at least 3 s; other SPs have no lower bound.
			assertTrue(System.currentTimeMillis() - t0 >= (i == 1 ? 5000 : i == 5 ? 3000 : 0));
			assertEquals(cutin2[i], res(cutin));
			// Releases SP2's hold and SP6's swipe; for the other SPs it is just an extra up.
			touch(av, MotionEvent.ACTION_UP, 100, 100);
			// Gives the completed action time to start SpSynthActivity.
			idle(2000);

			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(SpSynthActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("0", next.getStringExtra(SpSynthActivity.Params.SAVE_ID.name()));
			assertEquals(spId, next.getStringExtra(SpSynthActivity.Params.SYNTH_ID.name()));
			// True only for SP01, SP04 and SP06, the runs that unlock further SPs.
			assertEquals(unlocks[i].length > 0, next.getBooleanExtra(SpSynthActivity.Params.SHOW_UNLOCK_DLG.name(), false));
			assertNotNull(FindImpl.querySpShowBySp(HokutoDBHelper.singleton(ctx), spId));
			// The played SP leaves sp_new, and every SP it unlocks is added there.
			assertFalse(column("SELECT id FROM sp_new").contains(spId));
			for (String unlocked : unlocks[i]) {
				assertTrue(FindImpl.querySpViewBySpId(HokutoDBHelper.singleton(ctx), unlocked).getLockFlg().isUnlock());
				assertTrue(column("SELECT id FROM sp_new").contains(unlocked));
			}
		}
	}

	@Test
	public void avatarTapPlaysTheHeadsAnimationsWithTheirBalloons() throws Exception {
		// Head 02: animation 2 (serifu_02, left), then 3 (serifu_03, right); then 11 and over again.
		open();
		// Four taps: the third shows no balloon (animation 11), and the fourth starts the list
		// over.
		int[][] expected = { { R.drawable.serifu_02 }, { R.drawable.serifu_03 }, {}, { R.drawable.serifu_02 } };
		int[] gravity = { Gravity.LEFT, Gravity.RIGHT, 0, Gravity.LEFT };
		for (int i = 0; i < expected.length; i++) {
			stroke(avatar(), 100, 100);
			// No balloon at 400 ms, one by 600 ms, and none again after another 1500 ms.
			idle(400);
			assertEquals(0, balloons().size());
			idle(200);
			assertEquals(expected[i].length, balloons().size());
			if (expected[i].length > 0) {
				assertEquals(expected[i][0], (int) balloons().get(0));
				ViewGroup layout = (ViewGroup) a.findViewById(R.id.avatar_layout);
				// The newest balloon is the last child of the avatar layout.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getChildAt(layout.getChildCount() - 1).getLayoutParams();
				assertEquals(Gravity.CENTER_VERTICAL | gravity[i], lp.gravity);
			}
			idle(1500);
			assertEquals(0, balloons().size());
		}
		// A drag is no tap.
		touch(avatar(), MotionEvent.ACTION_DOWN, 100, 100);
		// The 100-pixel move makes the gesture a drag, so no animation or balloon follows.
		touch(avatar(), MotionEvent.ACTION_MOVE, 200, 100);
		touch(avatar(), MotionEvent.ACTION_UP, 200, 100);
		idle(600);
		assertEquals(0, balloons().size());

		// Another head (03) has its own list: animation 4 with both balloons.
		click(R.id.btn_select_parts);
		select("03");
		// Returns to the normal view, where the avatar with the new head is tapped.
		click(R.id.btn_back);
		stroke(avatar(), 100, 100);
		idle(600);
		assertEquals(Arrays.asList(R.drawable.serifu_01, R.drawable.serifu_03), balloons());
	}

	// ---- rules ----------------------------------------------------------------------------

	@Test
	public void calcPtCountsOnlyUnpaidUnlockedParts() throws Exception {
		open();
		click(R.id.btn_select_parts);
		// 05 and 22 cost 300 each; 39 is locked (500, not counted); 31 is bought.
		select("05", "39", "22", "31");
		// 05 (300) + 22 (300) = 600; 39 is locked and 31 is owned.
		assertEquals("600", text(R.id.use_pt_label));
		// 12 takes 39's place in face1, adding 300: 900.
		select("12");
		assertEquals("900", text(R.id.use_pt_label));
		// Nothing to pay: USE PT just goes back to the normal view.
		select("02", "11", "21");
		assertEquals("0", text(R.id.use_pt_label));
		// With 0 due, the click only closes the parts view.
		click(R.id.btn_use_pt);
		assertEquals(View.VISIBLE, a.findViewById(R.id.synth_toolbar).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.use_pt_layout).getVisibility());
		// No dialog has been shown since open() reset the record.
		assertNull(dialog());
	}

	@Test
	public void calcSevenStarNeedsAnUnlockedSpsWholeSetOwned() throws Exception {
		open();
		// Save 0 holds SP01's set (02, 11), all owned: seven stars.
		assertEquals(R.drawable.seven_star_land_07, res(R.id.btn_seven_star));
		assertEquals(R.drawable.seven_star_07, res(R.id.btn_parts_select_seven_star));
		assertEquals(View.VISIBLE, a.findViewById(R.id.seven_star_tap_guide).getVisibility());
		click(R.id.btn_select_parts);

		// The set with one unpaid part (32): six, and the seven-star button does nothing.
		select("32");
		assertEquals(R.drawable.seven_star_06, res(R.id.btn_parts_select_seven_star));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sp_tap_guide).getVisibility());
		click(R.id.btn_parts_select_seven_star);
		// The parts view stays open, showing the click did nothing.
		assertEquals(View.VISIBLE, a.findViewById(R.id.parts_select_layout).getVisibility());

		// SP02's whole set (03, 21) owned, but SP02 is locked: the stars only count parts (here 2).
		select("03", "10", "21", "30", "40", "50");
		assertEquals(R.drawable.seven_star_02, res(R.id.btn_parts_select_seven_star));
		assertEquals(R.drawable.seven_star_land_02, res(R.id.btn_seven_star));

		// Six parts worth a star each, without a whole set, stay at six.
		select("03", "11", "21", "31", "41", "51");
		assertEquals(R.drawable.seven_star_06, res(R.id.btn_parts_select_seven_star));

		// Back on SP01's set: the parts view's seven-star button returns to the normal view.
		select("02");
		assertEquals(R.drawable.seven_star_07, res(R.id.btn_parts_select_seven_star));
		click(R.id.btn_parts_select_seven_star);
		// After the click the parts-view button shows the seven_star_08 drawable.
		assertEquals(R.drawable.seven_star_08, res(R.id.btn_parts_select_seven_star));
		assertEquals(View.GONE, a.findViewById(R.id.parts_select_layout).getVisibility());
	}

	@Test
	public void unlockKeysNameTheItemThatOpensEachLockedPart() throws Exception {
		open();
		click(R.id.btn_select_parts);
		WheelView face1 = wheel(R.id.face1_selector), face2 = wheel(R.id.face2_selector);

		// 39 (face1) -> 18; OK moves face1 to 18 with the lock marker.
		select("39");
		// Tapping the current locked entry opens the unlock dialog, just as USE PT does.
		tapWheel(face1);
		assertEquals(R.drawable.parts_18, res((ImageView) shadowOf(dialog()).getView().findViewById(R.id.item_img)));
		ok();
		assertEquals("18", selected().get(1));
		assertTrue(selectedItems().get(1).isLockSet());

		// 26 (face2) -> a share: the share variant, and OK moves nothing.
		select("26");
		tapWheel(face2);
		View view = shadowOf(dialog()).getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.share_unlock_dialog).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.item_unlock_dialog).getVisibility());
		ok();
		// The share variant leaves face2 on 26.
		assertEquals("26", selected().get(2));

		// 09 (head) -> 08; 19 (head) -> the first part not yet bought (05).
		String[][] keys = { { "09", "08" }, { "19", "05" } };
		int[] images = { R.drawable.parts_08, R.drawable.parts_05 };
		for (int i = 0; i < keys.length; i++) {
			select(keys[i][0]);
			// The head is a pager, so it is clicked rather than tapped as a wheel.
			head().performClick();
			assertEquals(images[i], res((ImageView) shadowOf(dialog()).getView().findViewById(R.id.item_img)));
			ok();
			assertEquals(keys[i][1], selected().get(0));
			assertTrue(selectedItems().get(0).isLockSet());
		}

		// An unlocked part asks nothing.
		select("12");
		tapWheel(face1);
		// 12 replaced 39 in face1 and is unlocked, so no dialog opens.
		assertNull(dialog());
	}

	@Test
	public void aKeyInAnotherFaceWheelMovesThatWheelAndTheHeadToNone() throws Exception {
		// 18, the key of 39 (face1), stands in face2 here.
		HokutoDBHelper.singleton(ctx).getWritableDatabase().execSQL("UPDATE item SET type = 'face2' WHERE id = '18'");
		open();
		click(R.id.btn_select_parts);
		select("39");
		tapWheel(wheel(R.id.face1_selector));
		assertEquals(R.drawable.parts_18, res((ImageView) shadowOf(dialog()).getView().findViewById(R.id.item_img)));
		ok();
		// Head, face1 and the remaining wheels go to none, and face2 moves to 18.
		assertEquals(Arrays.asList("01", "10", "18", "30", "40", "50"), selected());
		assertTrue(selectedItems().get(2).isLockSet());
	}

	@Test
	public void buyingBothKeysAtOnceUnlocksBothGroups() throws Exception {
		Globals.setCarriedPoint(ctx, 1000);
		open();
		click(R.id.btn_select_parts);
		select("08", "18");
		click(R.id.btn_use_pt);
		// 08 and 18 cost 500 each, exactly the 1000 carried, and one USE PT buys both.
		assertTrue(unlocked("09") && unlocked("27") && unlocked("39"));
	}

	@Test
	public void buyingUnlocksKeyedPartsAndLastlyNineteen() throws Exception {
		// Enough points that no purchase here asks for more.
		Globals.setCarriedPoint(ctx, 100000);
		open();
		click(R.id.btn_select_parts);
		select("18");
		click(R.id.btn_use_pt);
		assertTrue(unlocked("39"));
		// Buying 18 opens only 39: 09 waits for 08, and 26 waits for a share.
		assertFalse(unlocked("09") || unlocked("26"));

		// After a share any purchase opens 26; 19 waits while other parts are unpaid or locked.
		Globals.setShareCount(ctx, 1);
		// One part per selector: 08 in the head and 12 to 52 in the faces, 500 + 5 x 300 = 2000.
		select("08", "12", "22", "32", "42", "52");
		click(R.id.btn_use_pt);
		assertTrue(unlocked("09") && unlocked("27") && unlocked("26"));
		select("05");
		click(R.id.btn_use_pt);
		// 09, 39 and 27 are still unpaid, so 19 stays locked.
		assertFalse(unlocked("19"));

		// The last ones (09, 39, 27) bought: every other part is owned, and 19 opens.
		select("09", "39", "27");
		// With these three owned, no other part is unpaid or locked, which opens 19.
		click(R.id.btn_use_pt);
		assertTrue(unlocked("19"));
		assertTrue(kpi().contains("item_open 19"));
		// The head adapter's item for 19 reflects the unlock.
		assertTrue(headAdapter().getItemById("19").getItemViewDTO().getLockFlg().isUnlock());
	}
}
