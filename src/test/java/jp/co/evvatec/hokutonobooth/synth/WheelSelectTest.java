package jp.co.evvatec.hokutonobooth.synth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.synth.list.VerticalSelectPartsAdapter;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class WheelSelectTest {

	@Before
	public void setUp() {
		TestSupport.resetDatabase();
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void dragOnFaceWheelChangesPartAndTapOnLockedPartOpensItsDialog() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// サンプル保存(0)の写真 (TopActivityがassetsから置くもの)
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(Globals.getSynthPhotoFilePath(context, "0").getPath()));
		Intent intent = new Intent(context, SynthActivity.class)
				.putExtra(SynthActivity.Params.PARENT.name(), SynthActivity.Parent.SAVE.name())
				.putExtra(SynthActivity.Params.SAVE_ID.name(), "0");
		SynthActivity activity = Robolectric.buildActivity(SynthActivity.class, intent).setup().get();
		// アバター作成(AsyncTask)の完了と保存アイテムの反映を待つ
		View overlay = activity.findViewById(R.id.avatar_layout_overlay);
		for (int i = 0; i < 100 && overlay.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.findViewById(R.id.btn_select_parts).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		WheelView face1 = (WheelView) activity.findViewById(R.id.face1_selector);
		TextView usePt = (TextView) activity.findViewById(R.id.use_pt_label);
		assertEquals(1, face1.getCurrentItem());  // 保存された11
		assertEquals("0", usePt.getText().toString());

		// 2項目分上へドラッグ: 11 → 12 → 18 (未購入500PT)
		int row = face1.getChildAt(0).getHeight();
		float y = face1.getHeight() / 2f;
		touch(face1, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 10; i++) {
			touch(face1, MotionEvent.ACTION_MOVE, y - row * 2 * i / 10f);
		}
		touch(face1, MotionEvent.ACTION_UP, y - row * 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, face1.getCurrentItem());
		assertEquals("18", ((VerticalSelectPartsAdapter) face1.getViewAdapter()).getSelectItem(3).getItemViewDTO().getId());
		assertEquals("500", usePt.getText().toString());

		// 真下の39(ロック中、キーは18)をタップ → アンロックキーのダイアログ
		touch(face1, MotionEvent.ACTION_DOWN, y + row);
		touch(face1, MotionEvent.ACTION_UP, y + row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		ImageView keyImg = (ImageView) dialog.findViewById(R.id.item_img);
		assertEquals(R.drawable.parts_18, shadowOf(keyImg.getDrawable()).getCreatedFromResId());
		assertEquals(3, face1.getCurrentItem());
	}
}
