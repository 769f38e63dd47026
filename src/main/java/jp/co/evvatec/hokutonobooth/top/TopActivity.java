/*
 * Shows the start screen with three buttons, and copies the bundled sample image and thumbnail
 * when the stored library version differs from the current one. On every start it records and adds
 * any daily points that are due. The new-synth button counts the saved items and checks free
 * space, then opens either the photo picker or the saved list with a CHECK reason.
 */
package jp.co.evvatec.hokutonobooth.top;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.db.DailyPointDTO;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.db.command.InsertImpl;
import jp.co.evvatec.hokutonobooth.info.InfoActivity;
import jp.co.evvatec.hokutonobooth.select_photo.SelectPhotoActivity;
import jp.co.evvatec.hokutonobooth.select_synth.SelectSynthActivity;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;
import jp.co.evvatec.hokutonobooth.util.LogUtil;

/**
 * トップ画面（起動画面）
 */
public class TopActivity extends Activity {

	private static final String TAG = "TopActivity";

	/**
	 * 同梱サンプルのセーブID
	 */
	private static final String SAMPLE_SAVE_ID = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_top);

		findViewById(R.id.btn_new_synth).setOnClickListener(onNewSynthClickListener);
		findViewById(R.id.btn_saved_synth).setOnClickListener(onSavedSynthClickListener);
		findViewById(R.id.btn_info).setOnClickListener(onInfoClickListener);

		//初回起動時にサンプルを配置
		if (!Globals.LIBRARY_VERSION.equals(Globals.getLibraryVersion(this))) {
			// Both copies run before the version is stored, so a launch that dies here copies
			// again next time; a copy that fails with IOException is only logged, and the version
			// is stored anyway.
			copySample("sample/avatar0.png", Globals.getSynthPhotoFilePath(this, SAMPLE_SAVE_ID).getPath());
			copySample("sample/avatar_thum0.png", Globals.getSynthThumbFilePath(this, SAMPLE_SAVE_ID).getPath());
			Globals.setLibraryVersion(this, Globals.LIBRARY_VERSION);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		//デイリーポイント付与
		final int addPoint = HokutoUtil.getPeriodAddPoint(this);
		// onStart runs on every return to this screen; points are recorded and carried over only
		// when the helper returns a positive amount.
		if (addPoint > 0) {
			DailyPointDTO dto = new DailyPointDTO();
			dto.setAddDateMillis(System.currentTimeMillis());
			dto.setPoint(addPoint);
			// The history row is written first and the carried total second, as two separate
			// writes.
			new InsertImpl(this, DailyPointDTO.class, dto).execute();
			Globals.setCarriedPoint(this, Globals.getCarriedPoint(this) + addPoint);
		}
	}

	private void copySample(String assetPath, String outPath) {
		try {
			InputStream in = getAssets().open(assetPath);
			OutputStream out = new FileOutputStream(new File(outPath));
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at end of stream; the loop also stops on 0, which read returns only
			// for an empty buffer.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	/**
	 * 新規合成：保存数と空き容量を確認してから写真選択へ
	 */
	private final View.OnClickListener onNewSynthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the row count is used, and the cursor is closed right after.
			Cursor c = FindImpl.queryAllSaveData(HokutoDBHelper.singleton(getApplicationContext()));
			final int saveNum = c.getCount();
			c.close();
			Intent intent;
			// The save limit is checked before free space, so when both fail the CHECK extra is
			// SYNTH_MAX.
			if (saveNum >= Globals.SYNTH_MAX) {
				intent = new Intent(TopActivity.this, SelectSynthActivity.class);
				intent.putExtra(SelectSynthActivity.Params.CHECK.name(), SelectSynthActivity.CHECK.SYNTH_MAX);
			} else if (!HokutoUtil.checkMinFreeSynthSize(TopActivity.this)) {
				intent = new Intent(TopActivity.this, SelectSynthActivity.class);
				intent.putExtra(SelectSynthActivity.Params.CHECK.name(), SelectSynthActivity.CHECK.MIN_FREE_SYNTH_SIZE);
			} else {
				intent = new Intent(TopActivity.this, SelectPhotoActivity.class);
			}
			startActivity(intent);
		}
	};

	private final View.OnClickListener onSavedSynthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the saved list with no CHECK extra, unlike the two limit cases of the
			// new-synth button.
			startActivity(new Intent(TopActivity.this, SelectSynthActivity.class));
		}
	};

	private final View.OnClickListener onInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(TopActivity.this, InfoActivity.class));
		}
	};
}
