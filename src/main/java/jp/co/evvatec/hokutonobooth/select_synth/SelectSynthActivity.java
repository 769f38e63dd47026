/*
 * Shows the saved composite photos in a grid and lets the user either open one in the synth screen
 * or, in trash mode, delete it after confirming. onCreate reads every save row from the database
 * into SaveListAdapter, one item per save ID. It then reads the CHECK extra from the launching
 * intent to decide whether to show a warning and start in trash mode. Trash mode is one flag, set
 * by showCheckAlertDialog and toggled by the trash button, and the grid item click listener reads
 * it to choose between deleting and opening a save.
 */
package jp.co.evvatec.hokutonobooth.select_synth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.SaveDataDTO;
import jp.co.evvatec.hokutonobooth.db.SaveItemSelectStatusDTO;
import jp.co.evvatec.hokutonobooth.db.command.DeleteImpl;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.select_synth.list.SaveListAdapter;
import jp.co.evvatec.hokutonobooth.select_synth.list.SaveListItem;
import jp.co.evvatec.hokutonobooth.synth.SynthActivity;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;
import jp.co.evvatec.hokutonobooth.util.LogUtil;

/**
 * 合成写真の一覧画面
 */
public class SelectSynthActivity extends Activity {

	/**
	 * Keys for intent extras; the name of CHECK is the extra key that onCreate reads.
	 */
	public static enum Params {
		/** Value = {@link CHECK} */
		CHECK,
	}

	/**
	 * サンプル写真のセーブID
	 */
	private static final String SAMPLE_SAVE_ID = "0";

	/**
	 * Why the caller opened this screen: SYNTH_MAX and MIN_FREE_SYNTH_SIZE show a message and
	 * switch trash mode on, while NONE only switches it off.
	 */
	public static enum CHECK {
		NONE,
		SYNTH_MAX,
		MIN_FREE_SYNTH_SIZE
	}

	private GridView _saveList;
	/**
	 * アダプタ
	 */
	private SaveListAdapter _adapter;
	/**
	 * チェック状況
	 */
	private CHECK _check;

	/**
	 * ゴミ箱モードかどうか
	 */
	private boolean _isTrashMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//タイトルバー非表示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request above has to come before this call, because Android rejects window
		// features requested after content is set.
		setContentView(R.layout.activity_select_synth);

		//戻るボタン
		ImageView backButton = (ImageView)findViewById(R.id.btn_back);
		backButton.setOnClickListener(onBackClickListener);

		//ゴミ箱ボタン
		ImageView trashButton = (ImageView)findViewById(R.id.btn_trash);
		trashButton.setOnClickListener(onTrashClickListener);

		_saveList = (GridView)findViewById(R.id.save_list);
		_adapter = new SaveListAdapter(_saveList);

		//DBからデータを取得
		HokutoDBHelper dbHelper = HokutoDBHelper.singleton(getApplicationContext());
		// Each row becomes an item carrying only its save ID; the adapter is keyed by ID, so a
		// repeated ID leaves a single entry.
		Cursor c = FindImpl.queryAllSaveData(dbHelper);
		while(c.moveToNext()){
			SaveDataDTO d = new SaveDataDTO(c);
			SaveListItem item = new SaveListItem();
			item.setSaveId(d.getId());
			_adapter.add(item);
		}
		c.close();

		// Attached only after filling, because this adapter's add does not notify the grid.
		_saveList.setAdapter(_adapter);

		_saveList.setOnItemClickListener(onSaveListItemClickListener);

		Intent intent = getIntent();
		// Null when the intent has no such extra; showCheckAlertDialog then does nothing and trash
		// mode stays false.
		_check = (CHECK)intent.getSerializableExtra(Params.CHECK.name());
		showCheckAlertDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//アダプタが破棄されていれば画面を終了し、そうでなければ一覧を更新する
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(_adapter == null) {
					LogUtil.d("", "アダプターが初期化されているので、処理せず終了する");
					finish();
					return;
				}
				_adapter.notifyDataSetChanged();
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		// The adapter is emptied and set to null before the views are released; that null is what
		// the delayed task in onResume checks.
		_adapter.clear();
		_adapter = null;
		_saveList.setAdapter(null);
		_saveList = null;
		HokutoUtil.cleanupView(findViewById(R.id.select_synth));
		System.gc();
		super.onDestroy();
	}

	/**
	 * メッセージダイアログの表示
	 */
	private void showCheckAlertDialog() {
		// Without a check value, no dialog is shown and trash mode is left unchanged.
		if(_check == null) {
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(true);
		// The OK button only dismisses the dialog.
		dialog.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener () {
			public void onClick(DialogInterface dialog, int which) {
				//Nothing to do
			}
		});

		switch(_check){
		case NONE:
			changeTrashMode(false);
			break;
		case SYNTH_MAX:
			dialog.setMessage(R.string.dlg_synth_max);
			dialog.show();
			changeTrashMode(true);
			break;
		case MIN_FREE_SYNTH_SIZE:
			// The template gets the minimum free space converted to MB, written by "%d%s" as the
			// number directly followed by the SIZE.MB name.
			dialog.setMessage(String.format(
					getString(R.string.dlg_synth_min_free),
					String.format(
							"%d%s",
							HokutoUtil.getSizeFormatVal(
									Globals.MIN_FREE_SYNTH,
									HokutoUtil.SIZE.MB),
							HokutoUtil.SIZE.MB.toString())));
			dialog.show();
			changeTrashMode(true);
			break;
		}
	}

	/**
	 * セーブデータの削除
	 * @param saveId セーブID
	 */
	private void deleteSaveData(String saveId) {

		//画像ファイルの削除

		//合成写真
		File file = new File(Globals.getSynthPhotoFilePath(this, saveId).getPath());
		// The boolean result of delete is ignored, so a missing file does not stop the remaining
		// deletions.
		file.delete();
		//破壊アニメーション画像
		file = new File(Globals.getBreakAnimFilePath(this, saveId).getPath());
		file.delete();
		//合成写真サムネイル
		file = new File(Globals.getSynthThumbFilePath(this, saveId).getPath());
		file.delete();
		//音声
		file = new File(Globals.getVoiceFilePath(this, saveId).getPath());
		file.delete();

		//DBの削除
		SQLiteDatabase db = HokutoDBHelper.singleton(this.getApplicationContext()).getWritableDatabase();
		// Both row deletions share one transaction; if either throws SQLException,
		// setTransactionSuccessful is skipped and endTransaction rolls both back.
		db.beginTransaction();
		try {
			// sqlEscapeString quotes the ID as an SQL string literal, so ID 12 becomes '12'.
			// Status rows for the save are deleted before the save row itself.
			String[] where = { String.format("%s = %s", SaveItemSelectStatusDTO.SAVE_ID, DatabaseUtils.sqlEscapeString(saveId)) };
			new DeleteImpl(this.getApplicationContext(), SaveItemSelectStatusDTO.class, where).execute(db);

			where = new String[]{ String.format("%s = %s", SaveDataDTO.ID, DatabaseUtils.sqlEscapeString(saveId)) };
			new DeleteImpl(this.getApplicationContext(), SaveDataDTO.class, where).execute(db);

			// Runs inside the try, so the grid entry is removed only after both deletes succeed.
			_adapter.remove(saveId);
			_adapter.notifyDataSetChanged();

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * ゴミ箱モード状態の変更
	 */
	private void changeTrashMode(boolean isTrashMode) {
		// Sets the flag and swaps the trash button icon between the delete_on and delete
		// drawables.
		_isTrashMode = isTrashMode;
		//ゴミ箱ボタンの変更
		ImageView trashButton = (ImageView)findViewById(R.id.btn_trash);
		if(_isTrashMode) {
			trashButton.setImageResource(R.drawable.delete_on);
		} else {
			trashButton.setImageResource(R.drawable.delete);
		}
	}

	private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();

		}
	};

	private final View.OnClickListener onTrashClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			changeTrashMode(!_isTrashMode);
		}
	};

	private final AdapterView.OnItemClickListener onSaveListItemClickListener =
			new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			final SaveListItem item = _adapter.getItem(position);

			// In trash mode, a tap on any item except the sample save turns the cell red and asks
			// for confirmation; the sample item ignores taps in this mode.
			if(_isTrashMode) {
				//サンプル写真の削除はしない。
				if(!item.getSaveId().equals(SAMPLE_SAVE_ID)) {
					view.setBackgroundColor(Color.RED);
					AlertDialog dialog = new AlertDialog.Builder(SelectSynthActivity.this)
							.setTitle(R.string.dlg_delete_title)
							.setMessage(R.string.dlg_delete_message)
							.setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									deleteSaveData(item.getSaveId());
								}
							})
							.setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									//Nothing to do
								}
							})
							.create();
					dialog.show();
					// Whichever button closes the dialog, or a cancel, the red highlight is
					// cleared.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							view.setBackgroundColor(Color.argb(0, 0, 0, 0));
						}
					});
				}
			} else {
				//合成画面への遷移
				Intent intent = new Intent(SelectSynthActivity.this, SynthActivity.class);
				// Tells SynthActivity it was opened from a save and passes the save ID.
				intent.putExtra(SynthActivity.Params.PARENT.name(), SynthActivity.Parent.SAVE.name());
				intent.putExtra(SynthActivity.Params.SAVE_ID.name(), item.getSaveId());
				startActivity(intent);
			}
		}
	};
}
