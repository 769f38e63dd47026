/*
 * Shows the synthesized result of a stored photo and lets the user save, mail or share it.
 * onCreate takes the save ID, synthesis ID and a timestamped file name from the launching Intent
 * or from saved state, and the first onPostResume schedules createSpSynth, which runs
 * CreateSpSynthAsyncTask. A wait animation plays for at least four seconds; breakAnimRunnable then
 * swaps in a break animation and clears _isWait two seconds later. _isWait gates the back key and
 * every button. Each button captures the SynthView, and onCaptureListener hands the bitmap to
 * SaveSnapshotAsyncTask with the listener chosen by _saveType.
 */
package jp.co.evvatec.hokutonobooth.sp_synth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.velvavan.hokuto.Hokuto;
import com.velvavan.hokuto.OnCaptureListener;
import com.velvavan.hokuto.SynthView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;
import jp.co.evvatec.hokutonobooth.util.LogUtil;
import jp.co.evvatec.hokutonobooth.util.ShareManager;
import jp.co.evvatec.hokutonobooth.widget.ShareButton;

/**
 * スマートフォン用ホクト合成
 */
public class SpSynthActivity extends Activity
{
	/**
	 * アクティビティパラメータキー
	 */
	public enum Params {
		/** 保存ID */
		SAVE_ID,
		/** 合成ID */
		SYNTH_ID,
		/** ロック解除ダイアログ表示フラグ */
		SHOW_UNLOCK_DLG,
		/** ファイル名 */
		FILE_NAME,
    }

	/** 保存タイプ */
	private enum SaveType {
		SAVE,
		MAIL,
		SHARE,
	};

	/** シェアボタン */
	private ShareButton _shareButton;

	/** 保存ID */
	private String _saveId;
	/** 合成ID */
	private String _synthId;
	/** ロック解除ダイアログ表示フラグ */
	private boolean _isShowUnlockDlg;
	/** 待ち */
	private boolean _isWait;
	/**
	 * Set once the first synthesis has been scheduled, so later resumes do not start it again. It
	 * is not kept in saved state, so a recreated activity runs synthesis again.
	 */
	private boolean _isShow;
	/** ファイル名 */
	private String _fileName;
	/** 保存タイプ */
	private SaveType _saveType;

	/**
	 * Becomes true 4000 ms after showWaitAnim starts. breakAnimRunnable polls it every 500 ms.
	 */
	private boolean _isEndWaitAnimation;

	/**
	 * Shown by each button before capture. The three save listeners dismiss it, and onDestroy does
	 * too.
	 */
	private ProgressDialog _progressDialog;

	/** 壊れるアニメーション */
	private ImageView _breakAnim;
	/** SynthView */
	private SynthView _synthView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sp_synth);

		// The library is initialized and pointed at its resource file in every onCreate, before
		// createSpSynth can reach Hokuto.makeover.
		Hokuto.initialize();
		Hokuto.setResourcePath(Globals.getLibResourceFile(this).getPath());

		// Starting in the waiting state makes the back key and all buttons inert until
		// breakAnimRunnable's final delay clears it.
		_isWait = true;
		// パラメータ取得
		if(savedInstanceState == null) {
			Intent intent = getIntent();
			_saveId = intent.getStringExtra(Params.SAVE_ID.name());
			_synthId = intent.getStringExtra(Params.SYNTH_ID.name());
			_isShowUnlockDlg = intent.getBooleanExtra(Params.SHOW_UNLOCK_DLG.name(), false);
			// A new name is made only on a fresh launch. After recreation the saved name is
			// restored, so capture, the save listeners and onDestroy all use one file name.
			_fileName = String.format(Globals.SNAPSHOT_FILE_NAME, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		} else {
			_saveId = savedInstanceState.getString(Params.SAVE_ID.name());
			_synthId = savedInstanceState.getString(Params.SYNTH_ID.name());
			_isShowUnlockDlg = savedInstanceState.getBoolean(Params.SHOW_UNLOCK_DLG.name());
			// Every value written in onSaveInstanceState is read back here under the same enum key
			// names.
			_fileName = savedInstanceState.getString(Params.FILE_NAME.name());
		}

		// 戻るボタンリスナー指定
		ImageView back = (ImageView)findViewById(R.id.btn_back);
		back.setOnClickListener(onBackClickListener);
		// 保存ボタンリスナー指定
		ImageView save = (ImageView)findViewById(R.id.btn_save);
		save.setOnClickListener(onSaveClickListener);
		// メールボタンリスナー指定
		ImageView mail = (ImageView)findViewById(R.id.btn_mail);
		mail.setOnClickListener(onMailClickListener);
		// シェアボタンリスナー指定
		_shareButton = (ShareButton)findViewById(R.id.btn_share);
		_shareButton.setOnClickListener(onShareClickListener);

		_breakAnim = (ImageView)findViewById(R.id.break_anim);
		try {
			_breakAnim.setBackgroundResource(R.drawable.wait_anim);
		} catch (OutOfMemoryError e) {
			// GCを実行してから再設定
			System.gc();
			LogUtil.w("SpSynthActivity", "待機アニメにてOutOfMemoryError発生。GC実行");
			// A second OutOfMemoryError here is not caught and ends onCreate.
			_breakAnim.setBackgroundResource(R.drawable.wait_anim);
		}

		_synthView = (SynthView)findViewById(R.id.synth_view);
		_synthView.setOnCaptureListener(onCaptureListener);

		_progressDialog = new ProgressDialog(this);
		_progressDialog.setMessage(getString(R.string.wait_message_sp_synth));
		_progressDialog.setCancelable(false);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (!_isShow) {
			Handler handler = new Handler();
			// Synthesis is posted 500 ms after the first resume rather than started inline.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					createSpSynth();
					_isShow = true;
				}
			}, 500);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only these four values survive recreation. _isWait, _isShow and the animation state
		// start over in onCreate.
		outState.putString(Params.SAVE_ID.name(), _saveId);
		outState.putString(Params.SYNTH_ID.name(), _synthId);
		outState.putBoolean(Params.SHOW_UNLOCK_DLG.name(), _isShowUnlockDlg);
		outState.putString(Params.FILE_NAME.name(), _fileName);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// This removes the temporary mail and share copy. If no such file exists, delete returns
		// false and nothing else happens.
		File tempFile = new File(Globals.getOutputMediaFile(this), _fileName);
		tempFile.delete();

		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}

		super.onDestroy();
	}

	// 待ち中はバックキーを無視
	@Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event){
        // The back key is never passed to super. It finishes the activity only after _isWait is
        // cleared, and returns false either way; other keys get default handling.
        boolean isResult = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if (!_isWait) {
        		finish();
        	}
        } else {
            isResult = super.onKeyUp(keyCode, event);
        }
        return isResult;
    }

	private final OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!_isWait) {
				finish();
			}
		}
	};

	private final OnClickListener onSaveClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!_isWait) {
				// Each button shows the dialog and sets _saveType before capture, so
				// onCaptureListener knows which task and listener to start.
				_progressDialog.show();
				_synthView.setContinuously();
				_saveType = SaveType.SAVE;
				_synthView.capture();
			}
		}
	};

	private final OnClickListener onMailClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!_isWait) {
				_progressDialog.show();
				_synthView.setContinuously();
				_saveType = SaveType.MAIL;
				_synthView.capture();
			}
		}
	};

	private final OnClickListener onShareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!_isWait) {
				_progressDialog.show();
				_synthView.setContinuously();
				_saveType = SaveType.SHARE;
				_synthView.capture();
			}
		}
	};

	/** キャプチャリスナ */
	private final OnCaptureListener onCaptureListener = new OnCaptureListener() {
		@Override
		public void onCapture(Bitmap bitmap) {
			// Every button calls setContinuously before capture, and this callback calls setDirty
			// before dispatching the bitmap.
			_synthView.setDirty();

			// SAVE writes to the snapshot folder. MAIL and SHARE write the temporary copy. All
			// three use _fileName and give the bitmap to the task, which recycles it.
			if (_saveType.equals(SaveType.SAVE)) {
				SaveSnapshotAsyncTask task = new SaveSnapshotAsyncTask(SpSynthActivity.this, onSaveAsyncTaskListener);
				SaveSnapshotAsyncTask.Param param = task.new Param();
				param.setFileName(_fileName);
				param.setBitmap(bitmap);
				param.isTemp(false);
				task.executeTask(param);
			} else if (_saveType.equals(SaveType.MAIL)) {
				SaveSnapshotAsyncTask task = new SaveSnapshotAsyncTask(SpSynthActivity.this, onMailAsyncTaskListener);
				SaveSnapshotAsyncTask.Param param = task.new Param();
				param.setFileName(_fileName);
				param.setBitmap(bitmap);
				param.isTemp(true);
				task.executeTask(param);
			} else if (_saveType.equals(SaveType.SHARE)) {
				SaveSnapshotAsyncTask task = new SaveSnapshotAsyncTask(SpSynthActivity.this, onShareAsyncTaskListener);
				SaveSnapshotAsyncTask.Param param = task.new Param();
				param.setFileName(_fileName);
				param.setBitmap(bitmap);
				param.isTemp(true);
				task.executeTask(param);
			}
		}
	};

	/**
	 * ホクト合成を生成
	 */
	private void createSpSynth() {
		CreateSpSynthAsyncTask task = new CreateSpSynthAsyncTask(this, onAsyncTaskListener);
		CreateSpSynthAsyncTask.Param param = task.new Param();
		param.setUri(Globals.getSynthPhotoFilePath(this, _saveId));
		// Integer.valueOf throws NumberFormatException on the UI thread if the synthesis ID extra
		// is missing or not numeric.
		param.setSynthId(Integer.valueOf(_synthId));
		task.executeTask(param);
	}

	private final CreateSpSynthAsyncTask.OnAsyncTaskListener onAsyncTaskListener = new CreateSpSynthAsyncTask.OnAsyncTaskListener() {
		@Override
		public void onPreExecute() {
			showWaitAnim();
		}

		@Override
		public void onPostExecute(int result) {
			// The integer result is not examined. The view is shown and rendered whatever
			// createSpSynth returned.
			_synthView.setVisibility(View.VISIBLE);
			_synthView.requestRender();
			// This starts the 500 ms polling chain that waits for the wait animation's four
			// seconds to pass.
			_handler.postDelayed(breakAnimRunnable, 500);
		}
	};

	private final SaveSnapshotAsyncTask.OnAsyncTaskListener onSaveAsyncTaskListener = new SaveSnapshotAsyncTask.OnAsyncTaskListener() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute() {
			// プログレスダイアログ非表示
			if (_progressDialog != null) {
				_progressDialog.dismiss();
			}

			// The path is rebuilt exactly as saveSynthSnapShot builds it. It is scanned, then
			// shown in the dialog.
			File snapshotFile = new File(Globals.getSnapshotFilePath(SpSynthActivity.this), _fileName);
			HokutoUtil.scanFile(SpSynthActivity.this, snapshotFile);
			new AlertDialog.Builder(SpSynthActivity.this)
				.setTitle(R.string.dlg_snapshot_save_title)
				.setMessage(String.format(getString(R.string.dlg_snapshot_save_path), snapshotFile.getPath()))
				.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
					// The OK button only closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
		}
	};

	private final SaveSnapshotAsyncTask.OnAsyncTaskListener onMailAsyncTaskListener = new SaveSnapshotAsyncTask.OnAsyncTaskListener() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute() {
			// プログレスダイアログ非表示
			if (_progressDialog != null) {
				_progressDialog.dismiss();
			}

			File tempFile = new File(Globals.getOutputMediaFile(SpSynthActivity.this), _fileName);
			// The temporary file written by saveTempImage is handed to the mail helper. onDestroy
			// deletes it later.
			ShareManager.postMailPhoto(SpSynthActivity.this, tempFile.getAbsolutePath());
		}
	};

	private final SaveSnapshotAsyncTask.OnAsyncTaskListener onShareAsyncTaskListener = new SaveSnapshotAsyncTask.OnAsyncTaskListener() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute() {
			// プログレスダイアログ非表示
			if (_progressDialog != null) {
				_progressDialog.dismiss();
			}

			File tempFile = new File(Globals.getOutputMediaFile(SpSynthActivity.this), _fileName);
			// The share button receives the same temporary path that onDestroy deletes.
			_shareButton.share(tempFile.getAbsolutePath());
		}
	};

	/** ハンドラ */
	private Handler _handler = new Handler();
	/** 壊れアニメ待機タスク */
	private Runnable breakAnimRunnable = new Runnable() {
		@Override
		public void run() {
			// This clears any other pending post of this runnable, so only one polling chain stays
			// alive.
			_handler.removeCallbacks(breakAnimRunnable);
			// Suppose synthesis finishes at 1.2 s. Checks at 1.7, 2.2, … 3.7 s fail, the 4.2 s
			// check passes, and input opens at about 6.2 s. Slower synthesis shows the break
			// animation 500 ms after it finishes.
			if (_isEndWaitAnimation) {
				showBreakAnim();
				// 2秒待ってから操作を受け付ける
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_isWait = false;
					}
				}, 2000);
			} else {
				_handler.postDelayed(breakAnimRunnable, 500);
			}
		}
	};

	/** 待機アニメ表示 */
	private void showWaitAnim() {
		// The flag is reset before the 4000 ms timer is armed, so the polling cannot pass early.
		_isEndWaitAnimation = false;
		// The background is the wait_anim drawable set in onCreate, and it is cast to
		// AnimationDrawable to start it.
		AnimationDrawable anim = (AnimationDrawable)_breakAnim.getBackground();
		anim.start();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_isEndWaitAnimation = true;
			}
		}, 4000);
	}

	/** 壊れアニメ開始 */
	private void showBreakAnim() {
		try {
			// The wait animation is replaced. As in onCreate, one retry follows a garbage
			// collection if memory runs out.
			_breakAnim.setBackgroundResource(R.drawable.break_anim);
		} catch (OutOfMemoryError e) {
			// GCを実行してから再設定
			System.gc();
			LogUtil.w("SpSynthActivity", "割れるアニメにてOutOfMemoryError発生。GC実行");
			_breakAnim.setBackgroundResource(R.drawable.break_anim);
		}
		AnimationDrawable anim = (AnimationDrawable)_breakAnim.getBackground();
		anim.start();
	}
}
