package jp.co.evvatec.hokutonobooth.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.SaveDataDTO;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.db.command.InsertImpl;
import jp.co.evvatec.hokutonobooth.info.InfoActivity;
import jp.co.evvatec.hokutonobooth.select_photo.SelectPhotoActivity;
import jp.co.evvatec.hokutonobooth.select_synth.SelectSynthActivity;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetDatabase();
	}

	private TopActivity start() {
		return Robolectric.buildActivity(TopActivity.class).setup().get();
	}

	private Intent click(TopActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void buttonsStartTheirScreens() {
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 100000, 100000, 100000);
		TopActivity activity = start();
		Intent next = click(activity, R.id.btn_new_synth);
		assertEquals(SelectPhotoActivity.class.getName(), next.getComponent().getClassName());
		next = click(activity, R.id.btn_saved_synth);
		assertEquals(SelectSynthActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getSerializableExtra(SelectSynthActivity.Params.CHECK.name()));
		next = click(activity, R.id.btn_info);
		assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
		// 初回起動でサンプルの写真とサムネイルが置かれる
		assertTrue(new File(Globals.getSynthPhotoFilePath(activity, "0").getPath()).exists());
		assertTrue(new File(Globals.getSynthThumbFilePath(activity, "0").getPath()).exists());
		assertEquals(Globals.LIBRARY_VERSION, Globals.getLibraryVersion(activity));
	}

	@Test
	public void newSynthChecksLimits() {
		TopActivity activity = start();
		// 空き容量不足
		ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 100, 10, 10);
		Intent next = click(activity, R.id.btn_new_synth);
		assertEquals(SelectSynthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SelectSynthActivity.CHECK.MIN_FREE_SYNTH_SIZE, next.getSerializableExtra(SelectSynthActivity.Params.CHECK.name()));
		// 保存数の上限（サンプルを含めて SYNTH_MAX 件）
		for (int i = 1; i < Globals.SYNTH_MAX; i++) {
			new InsertImpl(activity, SaveDataDTO.class, new SaveDataDTO(new String[] { String.valueOf(i) })).execute();
		}
		next = click(activity, R.id.btn_new_synth);
		assertEquals(SelectSynthActivity.CHECK.SYNTH_MAX, next.getSerializableExtra(SelectSynthActivity.Params.CHECK.name()));
	}

	@Test
	public void dailyPointsAreAwardedOncePerDay() {
		ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
		TopActivity activity = controller.get();
		assertEquals(800, Globals.getCarriedPoint(activity));
		// 同じ日にもう一度開いても加算しない
		controller.stop().start();
		assertEquals(800, Globals.getCarriedPoint(activity));
		assertEquals(1, FindImpl.queryPointAddedNum(HokutoDBHelper.singleton(activity)));
		// 前日の加算だけがある日は 450
		HokutoDBHelper.singleton(activity).getWritableDatabase().execSQL("UPDATE daily_point SET add_date_millis = ?", new Object[] { System.currentTimeMillis() - 86400000L });
		controller.stop().start();
		assertEquals(1250, Globals.getCarriedPoint(activity));
		Cursor c = HokutoDBHelper.singleton(activity).getReadableDatabase().rawQuery("SELECT point FROM daily_point ORDER BY _id", null);
		c.moveToLast();
		assertEquals(450, c.getInt(0));
		c.close();
	}
}
