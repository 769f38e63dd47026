/*
 * Runs the avatar composition screen. On create it loads the SP list and the head and five face
 * part lists from the database into a wheel and pager selectors, and after resume it builds the
 * avatar in a background task, then restores the saved selection or picks a random one. Selection
 * changes feed calcPt, which totals the points still to pay, and calcSevenStar, which scores the
 * current parts against each SP's item set in _sevenStarSpMap and sets _isSevenStar and
 * _spSynthIndex. Purchases go through buyParts and unlockItem in one database transaction. A
 * seven-star score lets the star button play a cut-in, arm an SP gesture listener on the avatar
 * and, on success, open the SP screen.
 */
package jp.co.evvatec.hokutonobooth.synth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvavan.hokuto.AvatarView;
import com.velvavan.hokuto.Hokuto;
import com.velvavan.hokuto.OnCaptureListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.db.AnimationDTO;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.ItemBuyDTO;
import jp.co.evvatec.hokutonobooth.db.ItemDTO;
import jp.co.evvatec.hokutonobooth.db.ItemUnlockDTO;
import jp.co.evvatec.hokutonobooth.db.SaveDataDTO;
import jp.co.evvatec.hokutonobooth.db.SaveItemSelectStatusDTO;
import jp.co.evvatec.hokutonobooth.db.SpNewDTO;
import jp.co.evvatec.hokutonobooth.db.SpShowDTO;
import jp.co.evvatec.hokutonobooth.db.SpUnlockDTO;
import jp.co.evvatec.hokutonobooth.db.command.DeleteImpl;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.db.command.InsertImpl;
import jp.co.evvatec.hokutonobooth.db.view.ItemViewDTO;
import jp.co.evvatec.hokutonobooth.db.view.SpViewDTO;
import jp.co.evvatec.hokutonobooth.flg.BuyFlg;
import jp.co.evvatec.hokutonobooth.flg.ItemTypeFlg;
import jp.co.evvatec.hokutonobooth.flg.LockFlg;
import jp.co.evvatec.hokutonobooth.flg.ShowFlg;
import jp.co.evvatec.hokutonobooth.kpi.KpiManager;
import jp.co.evvatec.hokutonobooth.preview.PreviewActivity;
import jp.co.evvatec.hokutonobooth.pt_buy.PtBuyActivity;
import jp.co.evvatec.hokutonobooth.sp_synth.SpSynthActivity;
import jp.co.evvatec.hokutonobooth.synth.list.HorizontalItemSelector;
import jp.co.evvatec.hokutonobooth.synth.list.HorizontalSelectPartsAdapter;
import jp.co.evvatec.hokutonobooth.synth.list.PartsItem;
import jp.co.evvatec.hokutonobooth.synth.list.SpItem;
import jp.co.evvatec.hokutonobooth.synth.list.VerticalSelectPartsAdapter;
import jp.co.evvatec.hokutonobooth.synth.list.VerticalSelectSpAdapter;
import jp.co.evvatec.hokutonobooth.synth.listener.OnCountLongTapListener;
import jp.co.evvatec.hokutonobooth.synth.listener.OnCountRepeatSwipeListener;
import jp.co.evvatec.hokutonobooth.synth.listener.OnCountSwipeListener;
import jp.co.evvatec.hokutonobooth.synth.listener.OnCountTapListener;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;
import jp.co.evvatec.hokutonobooth.util.LogUtil;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class SynthActivity extends Activity {

	public enum Params {
		PARENT,  // 親画面
		SAVE_ID,  // 保存ID
	}

	public enum Parent {
		CAMERA,  // カメラ
		LIBRALY,  // アルバム
		FACEBOOK,  // FB
		SAVE,  // 保存画像
	}

	// PARTS_SELECT_LAYOUTの場合のAvatarViewコンテンツサイズ
	private static final int PARTS_SELECT_AVATAR_WIDTH = 150;
	/**
	 * Both sizes are dp values; changeViewMode turns them into pixels with HokutoUtil.dpToPixel
	 * when it shrinks the avatar for selection mode.
	 */
	private static final int PARTS_SELECT_AVATAR_HEIGHT = 150;

	/**
	 * These values are passed to postDelayed, so they are milliseconds: the start value schedules
	 * closeCutinStartSpActionTask, the SP7 value delays the SP 7 completion cut-in, and the
	 * complete value schedules closeCutinCompleteSpActionTask.
	 */
	private static final int CLOSE_CUTIN_START_ANIM_SP_ACTION = 1500;  // カットインSpアクション(開始)時のアニメーション時間
	private static final int CLOSE_CUTIN_START_ANIM_SP_ACTION_SP7 = 3000;  // カットインSpアクション(開始)時のアニメーション時間
	private static final int CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION = 2000;  // カットインSpアクション(完了)時のアニメーション時間

	public static final int SELECTOR_SP_ID = 0;  // SPセレクターID
	public static final int SELECTOR_HEAD_ID = 1;  // PARTS(頭)セレクターID
	public static final int SELECTOR_FACE1_ID = 2;  // PARTS(顔1)セレクターID
	public static final int SELECTOR_FACE2_ID = 3;  // PARTS(顔2)セレクターID
	public static final int SELECTOR_FACE3_ID = 4;  // PARTS(顔3)セレクターID
	public static final int SELECTOR_FACE4_ID = 5;  // PARTS(顔4)セレクターID
	public static final int SELECTOR_FACE5_ID = 6;  // PARTS(顔5)セレクターID

	/**
	 * onActivityResult switches on these request codes: the PT buy result refreshes the point
	 * labels, the SP synth result rebuilds the avatar and re-runs unlocks, and the preview result
	 * re-runs unlocks only.
	 */
	private static final int REQUEST_PREVIEW = 2;  // プレビュー画面のリクエストコード

	private static final int REQUEST_PT_BUY = 0;  // PT購入画面のリクエストコード

	private static final int REQUEST_SP_SYNTH = 1;  // SP合成画面のリクエストコード

	/**
	 * These ids go to showDialog from onPreExecute and are built by onCreateDialog; onPostExecute
	 * removes the same id after each build.
	 */
	static final int CREATE_AVATAR_DIALOG_LOADING = 0;  // ロード中のダイアログ
	static final int CREATE_AVATAR_DIALOG_SYNTH = 1;  // 合成中のダイアログ

	private LinearLayout _partsSelectLayout;  // パーツセレクトレイアウト
	private FrameLayout _spSelectLayout;  // SPセレクトレイアウト
	private LinearLayout _synthToolbarLayout;  // 合成ツールバーレイアウト
	private FrameLayout _buyPtLayout;  // PT購入レイアウト
	private FrameLayout _usePtLayout;  // 使用PTレイアウト

	private HorizontalItemSelector _headSelector;  // 頭パーツセレクター
	private WheelView _spSelector;  // SPセレクター
	private WheelView _face1Selector;  // 顔パーツ1セレクター
	private WheelView _face2Selector;  // 顔パーツ2セレクター
	private WheelView _face3Selector;  // 顔パーツ3セレクター
	private WheelView _face4Selector;  // 顔パーツ4セレクター
	private WheelView _face5Selector;  // 顔パーツ5セレクター

	private HorizontalSelectPartsAdapter _headAdapter;  // 頭パーツアダプター
	private VerticalSelectPartsAdapter _face1Adapter;  // 顔パーツ1アダプター
	private VerticalSelectPartsAdapter _face2Adapter;  // 顔パーツ2アダプター
	private VerticalSelectPartsAdapter _face3Adapter;  // 顔パーツ3アダプター
	private VerticalSelectPartsAdapter _face4Adapter;  // 顔パーツ4アダプター
	private VerticalSelectPartsAdapter _face5Adapter;  // 顔パーツ5アダプター

	private ImageView _sevenStarButton;  // セブンスターボタン

	/**
	 * Passed to CreateAvatarAsyncTask as its loading flag. It is true when the screen opens from a
	 * saved image or is recreated, and false for a new avatar. onPostExecute sets it to true, so
	 * every later rebuild of the same save id loads.
	 */
	private boolean _isLoading;  // アバター読み込み状態
	/**
	 * backEvent reads this to choose between leaving selection mode and finishing the activity.
	 */
	private boolean _isPartsSelect;  // パーツセレクター表示状態
	/**
	 * Set while a face wheel is being dragged. While it is set, onPartsSelectorChangedListener
	 * skips its work, so the price, the star score and the part change run once when the scroll
	 * ends. Both random buttons also ignore presses while it is set.
	 */
	private boolean _isPartsSelectorScroll;  // パーツセレクタースクロール状態(連続タップ)
	/**
	 * Set while the SP wheel is being dragged, so that calcSevenStar runs once at the end of the
	 * scroll instead of at every intermediate change.
	 */
	private boolean _isSpSelectorScroll;  // SPセレクタースクロール状態(連続タップ)
	/**
	 * Written by calcSevenStar. clickSevenStar does nothing unless it is true.
	 */
	private boolean _isSevenStar = false;  // セブンスター制御フラグ
	/* 7つ★のSPアイテムリスト
	 * 要素：SPごとの対象アイテム (アイテムID → アイテム)、SPセレクターの並び順
	*/
	private List<HashMap<String, ItemDTO>> _sevenStarSpMap = new ArrayList<HashMap<String, ItemDTO>>();  // 7つ★のSPアイテムリスト

	// 0：成功、それ以外：失敗
	private int _avatarSynthResultCode = 0;
	/**
	 * The width and height stay 0 until the first successful build. Until then changeViewMode
	 * restores the avatar at FILL_PARENT instead of a pixel size.
	 */
	private int _avatarViewWidth = 0;  // アバターコンテンツの横幅
	private int _avatarViewHeight = 0;  // アバターコンテンツの縦幅
	/**
	 * Tells onCaptureListener whether the next capture was asked for by the snapshot button.
	 * Captures from onPause and clickSevenStar leave it false and write only the thumbnail.
	 */
	private boolean _isSnapshot;  // スナップショット状態
	/**
	 * Main-thread handler shared by all delayed UI work in this screen. onDestroy clears it and
	 * sets it to null, and createAvatar checks for null before starting a build.
	 */
	private Handler _handler = new Handler();
	/**
	 * Keeps SP 7 from queuing a second delayed completion cut-in while one is already pending.
	 */
	boolean isSpRunning = false;
	/**
	 * Key for this avatar's save row, photo, thumbnail, selection rows and voice file; it must be
	 * fixed before VoiceManager is created.
	 */
	private String _saveId;  // 保存ID
	private VoiceManager _voiceManager;  // ボイス録音・再生マネージャー
	/**
	 * Receives the head adapter and all five face adapters in onCreate, so that it can map locked
	 * items to the item that unlocks them.
	 */
	private UnlockManager _unlockManager = new UnlockManager(this);  // アンロックマネージャー

	/**
	 * Cancelled in onPause, onDestroy, initAvatarView and createAvatar, so that at most one build
	 * is running.
	 */
	private CreateAvatarAsyncTask _createAvatarAsyncTask;  // アバター作成タスク
	/**
	 * The five face wheels in face1..face5 order. Every loop over face parts uses this list, so a
	 * wheel left out of it would be skipped by pricing, saving and unlocking.
	 */
	private List<WheelView> _faceSelectorList = new ArrayList<WheelView>();
	/**
	 * Head item id whose animations are cached in _animationList. It starts empty, so the first
	 * tap loads the list.
	 */
	private String _partsId = "";

	private ImageView _voiceRecOn;  // ボイス録音オン
	private ImageView _voicePlayOn;  // ボイス再生オン
	private View _avatarOverlay;  // アバターコンテンツオーバーレイ

	private AvatarView _avatarView;
	private FrameLayout _cutinSpAction;

	/**
	 * Index in the SP wheel of the SP that reached seven stars. calcSevenStar sets it, and
	 * clickSevenStar and both cut-in tasks read it.
	 */
	private int _spSynthIndex;  // 現在のSPのインデックス
	/**
	 * Next position in _animationList for showAvatarBalloon. It is set to -1 after a reload and to
	 * 0 by changeViewMode.
	 */
	private int _animIndex;  // アニメーションインデックス
	private List<AnimationDTO> _animationList = new ArrayList<AnimationDTO>();  // アニメーションリスト
	/**
	 * Becomes true when the first avatar build finishes, whether it succeeded or failed. Most
	 * buttons ignore presses until then, and onPostResume stops scheduling builds once it is true.
	 */
	private boolean _isShow = false;  // 表示状態(true: 表示、false: 非表示)

	/**
	 * Callbacks from CreateAvatarAsyncTask that bracket each avatar build with a progress dialog
	 * and freeze or unfreeze the avatar.
	 */
	private final CreateAvatarAsyncTask.OnAsyncTaskListener onAsyncTaskListener = new CreateAvatarAsyncTask.OnAsyncTaskListener() {
		// Stores the dialog id passed to onPreExecute, so that onPostExecute removes the same
		// dialog.
		int _dialogType = 0;

		/**
		 * 非同期処理実行前の事前処理を実行します。
		 */
		@Override
		public void onPreExecute(int dialogType) {
			// showDialog is wrapped in runOnUiThread so that it runs on the main thread whichever
			// thread calls onPreExecute. The avatar is then frozen for the whole build.
			_dialogType = dialogType;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(_dialogType);
				}
			});
			_avatarView.freeze(true);
		}

		/**
		 * 非同期処理実行後の後処理を実行します。
		 * @param resultCode 結果コード
		 */
		@Override
		public void onPostExecute(int resultCode) {
			// The code is stored because onPause uses it to choose between saving the selection
			// and deleting the photo.
			_avatarSynthResultCode = resultCode;
			if (resultCode == 0) {
				// The layout height is set to the current width, which makes the view square. The
				// same width is kept as both stored sizes, so that changeViewMode can later
				// restore this square.
				ViewGroup.LayoutParams avatarLayoutParam = _avatarView.getLayoutParams();
				avatarLayoutParam.height = _avatarView.getWidth();
				_avatarViewWidth = _avatarView.getWidth();
				_avatarViewHeight = _avatarView.getWidth();

				// Saved selections can only be applied once the avatar exists, so they are
				// restored here and not in onCreate.
				loadSaveItemData();
				_headAdapter.notifyDataSetChanged();

				// Inserts the save row if it is missing. A fresh id from getSaveId is then taken,
				// and the next new avatar gets a higher id.
				createSaveData();
				// Only the success branch unfreezes the avatar and hides the overlay. On failure
				// both stay in place, and the dialog's OK button closes the screen.
				_avatarView.freeze(false);

				_avatarOverlay.setVisibility(View.GONE);
			} else {
				_avatarOverlay.setVisibility(View.VISIBLE);
				new AlertDialog.Builder(SynthActivity.this)
				.setMessage(R.string.dlg_avatar_create_error)
				.setCancelable(true)
				.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.create()
				.show();
			}
			// Both branches set these flags. _isShow keeps onPostResume from starting another
			// build, and _isLoading makes later rebuilds (after the SP screen) load the existing
			// photo.
			_isShow = true;
			_isLoading = true;
			removeDialog(_dialogType);
		}
	};

	/**
	 * バックボタンのクリックリスナーです。
	 */
	private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			backEvent();
		}
	};

	/**
	 * PT購入ボタンのクリックリスナーです。
	 */
	private final View.OnClickListener onPtBuyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored until the avatar has been shown. The result comes back as REQUEST_PT_BUY,
			// which refreshes the point labels.
			if (_isShow) {
				Intent intent = new Intent(SynthActivity.this, PtBuyActivity.class);
				startActivityForResult(intent, REQUEST_PT_BUY);
			}
		}
	};

	/**
	 * パーツランダムセレクトのクリックリスナーです。
	 */
	private final View.OnClickListener onRandomPartsSelectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Ignored while a face wheel is scrolling. It is also refused, with only a log line,
			// while Hokuto.getEventCount() reports queued events, so that random picks do not pile
			// up part changes.
			if (_isShow && !_isPartsSelectorScroll) {
				if (Hokuto.getEventCount() > 0) {
					LogUtil.d("", String.format("キュー多すぎでキャンセル : %d", Hokuto.getEventCount()));
				} else {
					// With true, any entry of every selector can be picked, including locked or
					// unbought parts.
					selectRandom(true);
				}
			}
		}
	};

	/**
	 * ランダムセレクトのクリックリスナーです。
	 */
	private final View.OnClickListener onRandomClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isShow && !_isPartsSelectorScroll) {
				if (Hokuto.getEventCount() > 0) {
					LogUtil.d("", String.format("キュー多すぎでキャンセル : %d", Hokuto.getEventCount()));
				} else {
					// With false, only parts that are bought and unlocked are picked, so the
					// result never raises the USE PT total.
					selectRandom(false);
				}
			}
		}
	};

	/**
	 * パーツセブンスターセレクトのクリックリスナーです。
	 */
	private final View.OnClickListener onPartsSelectSevenStarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With false, clickSevenStar only sets the seven-star images, leaves selection mode
			// and captures; no cut-in or SP gesture starts.
			clickSevenStar(false);
		}
	};

	/**
	 * セブンスターのクリックリスナーです。
	 */
	private final View.OnClickListener onSevenStarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With true, the seven-star check is followed by the start cut-in, which leads to the
			// SP gesture.
			clickSevenStar(true);
		}
	};

	/**
	 * 合成SPアクションのアニメーション開始処理です。
	 */
	private Runnable closeCutinStartSpActionTask = new Runnable() {
		// Runs when the start cut-in delay ends or the cut-in is tapped. The SP at _spSynthIndex
		// has a string id, which is parsed to an int because startSpSynthAction switches on
		// numbers.
		public void run() {
			SpItem spItem = ((VerticalSelectSpAdapter) _spSelector.getViewAdapter()).getSelectItem(_spSynthIndex);
			startSpSynthAction((Integer.valueOf(spItem.getSpViewDTO().getId())));
		}
	};

	/**
	 * 合成SPアクション(カットイン)のクリックリスナーです。
	 */
	private final View.OnClickListener onCutinStartSpActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The pending delayed run is removed before posting, so a tap runs the task once,
			// right away, and not again when the delay expires.
			_handler.removeCallbacks(closeCutinStartSpActionTask);
			_handler.post(closeCutinStartSpActionTask);
		}
	};

	/**
	 * 合成SP(カットイン)アクション完了時のアニメーション終了処理です。
	 */
	private Runnable closeCutinCompleteSpActionTask = new Runnable() {
		public void run() {
			// Hides the completion cut-in and gives it back the start listener for the next round,
			// then opens the SP screen for the SP at _spSynthIndex.
			_cutinSpAction.setVisibility(View.INVISIBLE);
			_cutinSpAction.setOnClickListener(onCutinStartSpActionListener);
			SpItem item = ((VerticalSelectSpAdapter) _spSelector.getViewAdapter()).getSelectItem(_spSynthIndex);
			startSpSynthActivity(item.getSpViewDTO().getId());
		}
	};

	/**
	 * 合成SPアクション完了(カットイン)のクリックリスナーです。
	 */
	private final View.OnClickListener onCutinCompleteSpActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Removed before posting for the same reason as the start cut-in: a tap must not let
			// the delayed run open the SP screen a second time.
			_handler.removeCallbacks(closeCutinCompleteSpActionTask);
			_handler.post(closeCutinCompleteSpActionTask);
		}
	};

	/**
	 * ＵＳＥ ＰＴボタンのクリックリスナーです。
	 */
	private final View.OnClickListener onUsePtClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// USE PT first looks for a locked part that needs an unlock key and shows the key
			// dialog; only when none is found does it check points and buy.
			if (_isShow) {
				// An empty id means no key is needed. getUnlockKeyItem returns either an item id
				// or UnlockManager.UNLOCK_KEY_ITEM_ID_SHARE.
				String unlockKeyItemId = "";

				PartsItem item = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
				if (item.getItemViewDTO().getLockFlg().isLock()) {
					unlockKeyItemId = _unlockManager.getUnlockKeyItem(item.getItemViewDTO().getId());
				}
				// The face wheels are checked in order only when the head needs no key, and the
				// loop stops at the first locked part that has a key. The dialog therefore names
				// one key even if several parts are locked.
				if (unlockKeyItemId.equals("")) {
					for (WheelView faceSelector : _faceSelectorList) {
						item = ((VerticalSelectPartsAdapter) faceSelector.getViewAdapter()).getSelectItem(faceSelector.getCurrentItem());
						if (item.getItemViewDTO().getLockFlg().isLock()) {
							unlockKeyItemId = _unlockManager.getUnlockKeyItem(item.getItemViewDTO().getId());
						}
						if (!unlockKeyItemId.equals("")) {
							break;
						}
					}
				}

				if (!unlockKeyItemId.equals("")) {
					LayoutInflater inflater = LayoutInflater.from(SynthActivity.this);
					final View view = inflater.inflate(R.layout.unlock_key_item_dialog, null);
					// The share case shows only the share layout. Any other key shows the key
					// item's picture, looked up in the database by its id.
					if (unlockKeyItemId.equals(UnlockManager.UNLOCK_KEY_ITEM_ID_SHARE)) {
						LinearLayout itemUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.item_unlock_dialog);
						itemUnlockDialogLayout.setVisibility(View.GONE);
						LinearLayout shareUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.share_unlock_dialog);
						shareUnlockDialogLayout.setVisibility(View.VISIBLE);
					} else {
						LinearLayout itemUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.item_unlock_dialog);
						itemUnlockDialogLayout.setVisibility(View.VISIBLE);
						LinearLayout shareUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.share_unlock_dialog);
						shareUnlockDialogLayout.setVisibility(View.GONE);
						ItemDTO dto = FindImpl.queryItemById(HokutoDBHelper.singleton(getApplicationContext()), unlockKeyItemId);
						ImageView itemImg = (ImageView) view.findViewById(R.id.item_img);
						itemImg.setImageResource(HokutoUtil.getDrawableResAtName(dto.getFileName()));
						TextView unlockMessage = (TextView) view.findViewById(R.id.unlock_message);
						unlockMessage.setText(getString(R.string.dlg_unlock_key_item_message2));
					}
					// A final copy is needed because the OK handler is an anonymous class.
					final String unlockKeyItemIdCopy = unlockKeyItemId;
					new AlertDialog.Builder(SynthActivity.this)
					.setView(view)
					.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For an item key, OK clears the lock markers, then moves each face
							// wheel to the key item and marks it when the wheel holds it, and
							// sends the other wheels to entry 0. If no face wheel held the key,
							// the head jumps to it and is marked; otherwise the head returns to
							// entry 0.
							if (!unlockKeyItemIdCopy.equals(UnlockManager.UNLOCK_KEY_ITEM_ID_SHARE)) {
								clearPartsSelectMarker(false, true);

								int unlockKeyItemIndex = -1;
								for (WheelView faceSelector : _faceSelectorList) {
									VerticalSelectPartsAdapter adapter = (VerticalSelectPartsAdapter) faceSelector.getViewAdapter();
									if (adapter.getItemIdIndex(unlockKeyItemIdCopy) >= 0) {
										unlockKeyItemIndex = adapter.getItemIdIndex(unlockKeyItemIdCopy);
										faceSelector.setCurrentItem(unlockKeyItemIndex);
										PartsItem item = adapter.getSelectItem(unlockKeyItemIndex);
										item.isLockSet(true);
									} else {
										faceSelector.setCurrentItem(0, true);
									}
								}
								if (unlockKeyItemIndex < 0) {
									unlockKeyItemIndex = _headAdapter.getItemIndex(unlockKeyItemIdCopy);
									_headSelector.setSelectItem(unlockKeyItemIndex);
									PartsItem item = _headAdapter.getItemPosition(unlockKeyItemIndex);
									item.isLockSet(true);
								} else {
									_headSelector.setSelectItem(0);
								}
							}
						}
					})
					.create()
					.show();
				} else {
					// Example: carriedPoint 40 and pt 60 show the shortage dialog; carriedPoint 80
					// and pt 60 buy the parts and leave 20. A pt of 0 means there is nothing to
					// pay, so the screen simply returns to normal mode.
					long carriedPoint = Globals.getCarriedPoint(SynthActivity.this);
					long pt = calcPt();
					if (pt == 0) {
						changeViewMode(false);
					} else if (carriedPoint < pt) {
						new AlertDialog.Builder(SynthActivity.this)
						.setMessage(R.string.dlg_short_pt)
						.setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(SynthActivity.this, PtBuyActivity.class);
								startActivityForResult(intent, REQUEST_PT_BUY);
							}
						})
						.setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create()
						.show();
					} else {
						buyParts();
						// Buying changes the result of calcPt, and calcSevenStar lowers a
						// seven-star score to 6 while anything is unpaid, so the stars are
						// recomputed after the purchase.
						calcSevenStar();
					}
				}
				// This runs when the press is handled, before any dialog's OK handler. Lock
				// markers that the OK handler sets later therefore stay visible.
				clearPartsSelectMarker(true, true);
			}
		}
	};

	/**
	 * SELECT PARTSボタンのクリックリスナーです。
	 */
	private final View.OnClickListener onSelectPartsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isShow) {
				// Switches into selection mode only after the avatar has been shown.
				changeViewMode(true);
			}
		}
	};

	/**
	 * スナップショットボタンのクリックリスナーです。
	 */
	private final View.OnClickListener onSnapShotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isShow) {
				// The flag makes the next capture callback save a snapshot and open the preview as
				// well as writing the thumbnail.
				_isSnapshot = true;
				_avatarView.capture();
			}
		}
	};

	/**
	 * ボイスレコーダーボタンのクリックリスナーです。
	 */
	private final View.OnClickListener onRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isShow) {
				// Any pending auto-stop is removed first. A new recording schedules voiceRecTask
				// after Globals.RECORD_TIME_MAX, so a recording stops by itself if the button is
				// not pressed again, and a manual stop cancels that timer.
				_handler.removeCallbacks(voiceRecTask);
				if (_voiceManager.isRecording()) {
					_voiceManager.recordStop();
					_voiceRecOn.setVisibility(View.INVISIBLE);
				} else {
					_voiceManager.recordStart();
					_voiceRecOn.setVisibility(View.VISIBLE);
					_voicePlayOn.setVisibility(View.INVISIBLE);
					_handler.postDelayed(voiceRecTask, Globals.RECORD_TIME_MAX);
				}
			}
		}
	};
	/**
	 * Delayed auto-stop for a recording started by onRecordClickListener.
	 */
	private final Runnable voiceRecTask = new Runnable() {
		public void run() {
			_voiceManager.recordStop();
			_voiceRecOn.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * ボイス再生ボタンのクリックリスナーです。
	 */
	private final View.OnClickListener onPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isShow) {
				// The playing indicator appears only when play() returns true, so a failed start
				// leaves both indicators as they were.
				_handler.removeCallbacks(voiceRecTask);
				if (_voiceManager.isPlay()) {
					_voiceManager.stop();
					_voicePlayOn.setVisibility(View.INVISIBLE);
				} else {
					if (_voiceManager.play()) {
						_voiceRecOn.setVisibility(View.INVISIBLE);
						_voicePlayOn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * 録音した音声の再生完了時に呼ばれます。
	 */
	private final MediaPlayer.OnCompletionListener onPlayCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Playback that reaches its end resets the play state and hides the indicator, just
			// like a second press on the play button.
			_voiceManager.stop();
			_voicePlayOn.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * キャプチャーリスナーです。
	 */
	private final OnCaptureListener onCaptureListener = new OnCaptureListener() {
		@Override
		public void onCapture(Bitmap bitmap) {
			// Every capture writes a thumbnail. The snapshot flag is cleared before saving, so one
			// press gives one snapshot. The bitmap is recycled in finally, after both files, even
			// when writing fails.
			try {
				if (_isSnapshot) {
					_isSnapshot = false;
					saveSynthSnapShot(bitmap);
				}

				saveSynthThumbFile(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				bitmap.recycle();
			}
		}
	};

	/**
	 * アニメーション再生ボタンのクリックリスナーです。
	 */
	private final View.OnClickListener onAnimPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isShow) {
				// Same effect as a tap on the avatar: plays the next animation of the current head
				// part.
				showAvatarBalloon();
			}
		}
	};

	/**
	 * Head PARTSの位置が変更された際に呼ばれるリスナーです。
	 */
	private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The head adapter is refreshed only once paging settles, so the item views redraw
			// once per swipe.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				_headAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The selected head item's string id is parsed to an int and sent with its type index
			// to Hokuto.changeItem, which swaps the part on the avatar. Price and stars are
			// recomputed first.
			calcPt();
			calcSevenStar();
			PartsItem item = _headAdapter.getItemPosition(position);
			Hokuto.changeItem(Integer.valueOf(item.getItemViewDTO().getId()), item.getItemViewDTO().getType().getIndex());
		}
	};

	/**
	 * sp item click listener
	 */
	private final OnWheelClickedListener onSpClickListener = new OnWheelClickedListener() {
		@Override
		public void onItemClicked(WheelView wheel, int itemIndex) {
			// Tapping an SP applies its seven-star item set: each item in the set moves its
			// selector and gets the SP marker, and every selector the set does not touch goes back
			// to entry 0. Example: a set with one head item and one face2 item leaves face1,
			// face3, face4 and face5 at 0. _sevenStarSpMap is built in SP wheel order, so
			// itemIndex selects the matching set.
			clearPartsSelectMarker(true, true);

			HashSet<Selector> selectorSet = new HashSet<Selector>();
			for (ItemDTO dto : _sevenStarSpMap.get(itemIndex).values()) {
				selectorSet.add(setSelectItem(dto, true));
			}

			// Selector.values() includes NONE, which falls into the default case. setSelectItem
			// returns NONE for types that no selector takes.
			HashSet<Selector> all = new HashSet<Selector>(Arrays.asList(Selector.values()));
			for (Selector selector : all) {
				if (!selectorSet.contains(selector)) {
					switch (selector) {
					case HEAD:
						_headSelector.setCurrentItem(0);
						break;
					case FACE1:
						_face1Selector.setCurrentItem(0, true);
						break;
					case FACE2:
						_face2Selector.setCurrentItem(0, true);
						break;
					case FACE3:
						_face3Selector.setCurrentItem(0, true);
						break;
					case FACE4:
						_face4Selector.setCurrentItem(0, true);
						break;
					case FACE5:
						_face5Selector.setCurrentItem(0, true);
						break;
					default:
						break;
					}
				}
			}

		}
	};

	/**
	 * パーツセレクター スクロール状態変更リスナーです。
	 */
	private final OnWheelScrollListener onPartsSelectorScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			// The flag blocks onChanged and the random buttons until the scroll-end runnable has
			// sent the final part.
			_isPartsSelectorScroll = true;
		}

		@Override
		public void onScrollingFinished(final WheelView wheel) {
			// The part change is posted so that it reads the wheel's settled current item after
			// this callback returns. The flag is cleared inside the same runnable, so random picks
			// stay blocked until then.
			calcPt();
			calcSevenStar();
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					PartsItem item = ((VerticalSelectPartsAdapter)wheel.getViewAdapter()).getSelectItem(wheel.getCurrentItem());
					Hokuto.changeItem(Integer.valueOf(item.getItemViewDTO().getId()), item.getItemViewDTO().getType().getIndex());
					_isPartsSelectorScroll = false;
				}
			 });
			VerticalSelectPartsAdapter adapter = (VerticalSelectPartsAdapter)wheel.getViewAdapter();
			adapter.notifyDataSetChanged();
		}
    };

    /**
	 * パーツセレクター 選択値状態変更リスナーです。
	 */
    private final OnWheelChangedListener onPartsSelectorChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(final WheelView wheel, int oldValue, int newValue) {
			// Changes made during a drag are skipped here because onScrollingFinished handles them
			// once. Programmatic setCurrentItem calls and taps still go through this path.
			if (!_isPartsSelectorScroll) {
				calcPt();
				calcSevenStar();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						PartsItem item = ((VerticalSelectPartsAdapter)wheel.getViewAdapter()).getSelectItem(wheel.getCurrentItem());
						Hokuto.changeItem(Integer.valueOf(item.getItemViewDTO().getId()), item.getItemViewDTO().getType().getIndex());
					}
				 });
				VerticalSelectPartsAdapter adapter = (VerticalSelectPartsAdapter)wheel.getViewAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * sp selector listener
	 */
	private final OnWheelScrollListener onSpSelectorScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			_isSpSelectorScroll = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// The SP wheel position does not change prices, so only the star display is
			// recomputed.
			calcSevenStar();
			_isSpSelectorScroll = false;
		}
	};

	/**
	 * SP選択インデックスが変更された際に呼ばれるリスナーです。
	 */
	private final OnWheelChangedListener onSpSelectorChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!_isSpSelectorScroll) {
				calcSevenStar();
			}
		}
    };

    /**
	 * ヘッドアイテムがクリックされた時のリスナーです。
	 */
	private final View.OnClickListener onHeadItemClickListener = new View.OnClickListener() {
		// Tapping a locked head part shows the dialog for its unlock key. When the key is empty,
		// nothing happens.
		@Override
		public void onClick(View v) {
			PartsItem item = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
			if (!item.getItemViewDTO().getLockFlg().isUnlock()) {
				final String unlockKeyItemId = _unlockManager.getUnlockKeyItem(item.getItemViewDTO().getId());
				if (!unlockKeyItemId.equals("")) {
					LayoutInflater inflater = LayoutInflater.from(SynthActivity.this);
					final View view = inflater.inflate(R.layout.unlock_key_item_dialog, null);
					if (unlockKeyItemId.equals(UnlockManager.UNLOCK_KEY_ITEM_ID_SHARE)) {
						LinearLayout itemUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.item_unlock_dialog);
						itemUnlockDialogLayout.setVisibility(View.GONE);
						LinearLayout shareUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.share_unlock_dialog);
						shareUnlockDialogLayout.setVisibility(View.VISIBLE);
					} else {
						LinearLayout itemUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.item_unlock_dialog);
						itemUnlockDialogLayout.setVisibility(View.VISIBLE);
						LinearLayout shareUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.share_unlock_dialog);
						shareUnlockDialogLayout.setVisibility(View.GONE);
						ItemDTO dto = FindImpl.queryItemById(HokutoDBHelper.singleton(getApplicationContext()), unlockKeyItemId);
						ImageView itemImg = (ImageView) view.findViewById(R.id.item_img);
						itemImg.setImageResource(HokutoUtil.getDrawableResAtName(dto.getFileName()));
						TextView unlockMessage = (TextView) view.findViewById(R.id.unlock_message);
						unlockMessage.setText(getString(R.string.dlg_unlock_key_item_message2));
					}
					new AlertDialog.Builder(SynthActivity.this)
					.setView(view)
					.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!unlockKeyItemId.equals(UnlockManager.UNLOCK_KEY_ITEM_ID_SHARE)) {
								clearPartsSelectMarker(false, true);

								// OK moves the head to the key item and marks it when the head
								// holds it; otherwise the head returns to 0. Then each face wheel
								// is moved to the key item or reset to 0, as USE PT does.
								int unlockKeyItemIndex = _headAdapter.getItemIndex(unlockKeyItemId);
								if (unlockKeyItemIndex >= 0) {
									unlockKeyItemIndex = _headAdapter.getItemIndex(unlockKeyItemId);
									_headSelector.setSelectItem(unlockKeyItemIndex);
									PartsItem item = _headAdapter.getItemPosition(unlockKeyItemIndex);
									item.isLockSet(true);
								} else {
									_headSelector.setSelectItem(0);
								}
								for (WheelView faceSelector : _faceSelectorList) {
									VerticalSelectPartsAdapter adapter = (VerticalSelectPartsAdapter) faceSelector.getViewAdapter();
									if (adapter.getItemIdIndex(unlockKeyItemId) >= 0) {
										unlockKeyItemIndex = adapter.getItemIdIndex(unlockKeyItemId);
										faceSelector.setCurrentItem(unlockKeyItemIndex);
										PartsItem item = adapter.getSelectItem(unlockKeyItemIndex);
										item.isLockSet(true);
									} else {
										faceSelector.setCurrentItem(0, true);
									}
								}
							}
						}
					})
					.create()
					.show();
				}
			}
		}
	};

	/**
	 * パーツセレクターアイテムがクリックされた時のリスナーです。
	 */
	private final OnWheelClickedListener onFaceItemClickListener = new OnWheelClickedListener() {
		@Override
		public void onItemClicked(final WheelView wheel, int itemIndex) {
			// Same unlock-key dialog as the head tap, started from the tapped face wheel's item.
			PartsItem item = ((VerticalSelectPartsAdapter)wheel.getViewAdapter()).getSelectItem(itemIndex);
			if (!item.getItemViewDTO().getLockFlg().isUnlock()) {
				final String unlockKeyItemId = _unlockManager.getUnlockKeyItem(item.getItemViewDTO().getId());
				if (!unlockKeyItemId.equals("")) {
					LayoutInflater inflater = LayoutInflater.from(SynthActivity.this);
					final View view = inflater.inflate(R.layout.unlock_key_item_dialog, null);
					if (unlockKeyItemId.equals(UnlockManager.UNLOCK_KEY_ITEM_ID_SHARE)) {
						LinearLayout itemUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.item_unlock_dialog);
						itemUnlockDialogLayout.setVisibility(View.GONE);
						LinearLayout shareUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.share_unlock_dialog);
						shareUnlockDialogLayout.setVisibility(View.VISIBLE);
					} else {
						LinearLayout itemUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.item_unlock_dialog);
						itemUnlockDialogLayout.setVisibility(View.VISIBLE);
						LinearLayout shareUnlockDialogLayout = (LinearLayout) view.findViewById(R.id.share_unlock_dialog);
						shareUnlockDialogLayout.setVisibility(View.GONE);
						ItemDTO dto = FindImpl.queryItemById(HokutoDBHelper.singleton(getApplicationContext()), unlockKeyItemId);
						ImageView itemImg = (ImageView) view.findViewById(R.id.item_img);
						itemImg.setImageResource(HokutoUtil.getDrawableResAtName(dto.getFileName()));
						TextView unlockMessage = (TextView) view.findViewById(R.id.unlock_message);
						unlockMessage.setText(getString(R.string.dlg_unlock_key_item_message2));
					}
					new AlertDialog.Builder(SynthActivity.this)
					.setView(view)
					.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!unlockKeyItemId.equals(UnlockManager.UNLOCK_KEY_ITEM_ID_SHARE)) {
								clearPartsSelectMarker(false, true);

								// Only the tapped wheel is searched. If the item is not in it but in
								// the head, the head moves to it; otherwise the head goes back to its
								// first entry.
								int unlockKeyItemIndex = ((VerticalSelectPartsAdapter)wheel.getViewAdapter()).getItemIdIndex(unlockKeyItemId);
								if (unlockKeyItemIndex < 0 && _headAdapter.getItemIndex(unlockKeyItemId) >= 0) {
									unlockKeyItemIndex = _headAdapter.getItemIndex(unlockKeyItemId);
									_headSelector.setSelectItem(unlockKeyItemIndex);
									PartsItem item = _headAdapter.getItemPosition(unlockKeyItemIndex);
									item.isLockSet(true);
								} else {
									_headSelector.setSelectItem(0);
								}
								for (WheelView faceSelector : _faceSelectorList) {
									VerticalSelectPartsAdapter adapter = (VerticalSelectPartsAdapter) faceSelector.getViewAdapter();
									if (adapter.getItemIdIndex(unlockKeyItemId) >= 0) {
										unlockKeyItemIndex = adapter.getItemIdIndex(unlockKeyItemId);
										faceSelector.setCurrentItem(unlockKeyItemIndex);
										PartsItem item = adapter.getSelectItem(unlockKeyItemIndex);
										item.isLockSet(true);
									} else {
										faceSelector.setCurrentItem(0, true);
									}
								}
							}
						}
					})
					.create()
					.show();
				}
			}
		}
	};

	/**
	 * アバタービューのタッチイベントです。
	 */
	private final View.OnTouchListener avatarTouchListener = new View.OnTouchListener() {
		// Distance in pixels from the down point. A finger that moves farther than this no longer
		// counts as a tap, so lifting it does not play an animation.
		private static final double TAP_MARGIN = 50.0D;
		private boolean _isTap;
		private float _x = 0.0f;
		private float _y = 0.0f;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Every down, move and up is forwarded to the avatar renderer, so the avatar follows
			// the finger whether or not the gesture ends as a tap.
			case MotionEvent.ACTION_DOWN:
				_isTap = true;
				_x = event.getX();
				_y = event.getY();
				_avatarView.getAvatarRenderer().touch(event.getX(), event.getY(), 0);
				break;
			case MotionEvent.ACTION_UP:
				_avatarView.getAvatarRenderer().touch(event.getX(), event.getY(), 1);
				if (_isTap) {
					showAvatarBalloon();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (HokutoUtil.distance(_x, _y, event.getX(), event.getY()) > TAP_MARGIN) {
					_isTap = false;
				}
				_avatarView.getAvatarRenderer().touch(event.getX(), event.getY(), 0);
				break;
			}
			// Returning true keeps the move and up events coming to this listener for the whole
			// gesture.
			return true;
		}
	};

	/**
	 * SP1のアクション内容です。
	 */
	private final OnCountTapListener sp1ActionListener = new OnCountTapListener() {
		// Balloons for SP 1 taps. Positions 0 to 9 cycle through six spots; any other position
		// leaves the balloon at FrameLayout's default gravity. Each balloon is removed 1000 ms
		// later.
		private void showBalloon(int position) {
		    // 風船バルーンの描画
			int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			final ImageView balloon = new ImageView(SynthActivity.this);
			balloon.setAdjustViewBounds(true);
			balloon.setImageResource(R.drawable.sp01balloon_01);
			final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);

			// 風船バルーンの表示位置
			switch (position) {
			case 0: layoutParams.gravity = Gravity.TOP | Gravity.RIGHT; break;
			case 1: layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT; break;
			case 2: layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; break;
			case 3: layoutParams.gravity = Gravity.TOP | Gravity.LEFT; break;
			case 4: layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT; break;
			case 5: layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT; break;
			case 6: layoutParams.gravity = Gravity.TOP | Gravity.RIGHT; break;
			case 7: layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT; break;
			case 8: layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; break;
			case 9: layoutParams.gravity = Gravity.TOP | Gravity.LEFT; break;
			}
			balloon.setLayoutParams(layoutParams);
			parentLayout.addView(balloon);

			_handler.postDelayed( new Runnable() {
			    public void run() {
			        // 風船バルーンの非表示
			        parentLayout.removeView(balloon);
			    }
			}, 1000);
		}

		@Override
		public void onAction(float x, float y) {
			// Each counted tap hides the instruction dialog, shows the tap effect at the touch
			// point, shows the balloon for this tap and plays the SP action animation.
			closeSpActionDialog();
			showTapEffect((int)x, (int)y);
			showBalloon(getTapCount() - 1);
			Hokuto.spActionAnim(0, 0);
		}

		@Override
		public void onSuccess(float x, float y) {
			// On reaching the count of 10 set in startSpSynthAction, the counter is reset, and the
			// completion cut-in is shown and clickable. After CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION
			// it opens the SP screen by itself.
			reset();
			showBalloon(getTapCount() - 1);
			((ImageView) _cutinSpAction.findViewById(R.id.cutin_sp_action_img)).setImageResource(R.drawable.sp01cutin_2);
			_cutinSpAction.setVisibility(View.VISIBLE);
			_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(SynthActivity.this, R.anim.cutin_complete_sp_action));
			_cutinSpAction.setOnClickListener(onCutinCompleteSpActionListener);
			_handler.postDelayed(closeCutinCompleteSpActionTask, CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION);
		}
	};

	/**
	 * SP2のアクション内容です。
	 */
	private final OnCountLongTapListener sp2ActionListener = new OnCountLongTapListener() {
		// Balloons for SP 2's long press. Only progress times of exactly 500, 2000 and 4500 show a
		// balloon, so the tick values reported to onAction must hit those numbers.
		private void showBalloon(long time) {
			// 風船バルーンの描画
			if (time == 500) {
				int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
				final ImageView balloon = new ImageView(SynthActivity.this);
				balloon.setAdjustViewBounds(true);
				final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
				balloon.setImageResource(R.drawable.sp02balloon_01);

				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);

				_handler.postDelayed( new Runnable() {
					public void run() {
						// 風船バルーンの非表示
						parentLayout.removeView(balloon);
					}
				}, 1000);
			}
			else if (time == 2000) {
				int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
				final ImageView balloon = new ImageView(SynthActivity.this);
				balloon.setAdjustViewBounds(true);
				final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
				balloon.setImageResource(R.drawable.sp02balloon_02);

				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);

				_handler.postDelayed( new Runnable() {
					public void run() {
						// 風船バルーンの非表示
						parentLayout.removeView(balloon);
					}
				}, 1000);
			}
			else if (time == 4500) {
				int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
				final ImageView balloon = new ImageView(SynthActivity.this);
				balloon.setAdjustViewBounds(true);
				final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
				balloon.setImageResource(R.drawable.sp02balloon_03);

				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);

				_handler.postDelayed( new Runnable() {
					public void run() {
						// 風船バルーンの非表示
						parentLayout.removeView(balloon);
					}
				}, 1000);
			}
		}

		@Override
		public void onStart() {
			// The SP animation starts when the press begins, and onCancel clears it when the press
			// ends early.
			Hokuto.spActionAnim(1, 0);
		}
		@Override
		public void onAction(long time) {
			closeSpActionDialog();
			showBalloon(time);
		}

		@Override
		public void onSuccess() {
			// Reached after the 5000 ms hold set in startSpSynthAction; it shows the completion
			// cut-in the same way as SP 1.
			reset();
			((ImageView) _cutinSpAction.findViewById(R.id.cutin_sp_action_img)).setImageResource(R.drawable.sp02cutin_2);
			_cutinSpAction.setVisibility(View.VISIBLE);
			_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(SynthActivity.this, R.anim.cutin_complete_sp_action));
			_cutinSpAction.setOnClickListener(onCutinCompleteSpActionListener);
			_handler.postDelayed(closeCutinCompleteSpActionTask, CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION);
		}

		@Override
		public void onCancel() {
			Hokuto.clearAnim();
		}
	};

	/**
	 * SP3のアクション内容です。
	 */
	private final OnCountSwipeListener sp3ActionListener = new OnCountSwipeListener() {
		// Counts the swipes of the current round to choose balloons 0 to 4. onSuccess resets it,
		// so a later round starts again at the first balloon.
		private int _swipeCount = 0;
		private void showBalloon(int position) {
		    // 風船バルーンの描画
			int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			final ImageView balloon = new ImageView(SynthActivity.this);
			balloon.setAdjustViewBounds(true);
			final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);

			// 風船バルーンの表示位置
			switch (position) {
			case 0:
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				balloon.setImageResource(R.drawable.sp03balloon_01);
				break;
			case 1:
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				balloon.setImageResource(R.drawable.sp03balloon_02);
				break;
			case 2:
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				balloon.setImageResource(R.drawable.sp03balloon_03);
				break;
			case 3:
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				balloon.setImageResource(R.drawable.sp03balloon_04);
				break;
			case 4:
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				balloon.setImageResource(R.drawable.sp03balloon_05);
				break;
			}
			balloon.setLayoutParams(layoutParams);
			parentLayout.addView(balloon);

			_handler.postDelayed( new Runnable() {
			    public void run() {
			        // 風船バルーンの非表示
			        parentLayout.removeView(balloon);
			    }
			}, 1000);
		}

		@Override
		public void onTap() {
			closeSpActionDialog();
		}

		@Override
		public void onMove(float x) {
			// While swiping, the finger's x is sent to the renderer at half the avatar's height,
			// so the avatar follows sideways only.
			_avatarView.getAvatarRenderer().touch(x, _avatarView.getHeight() / 2, 0);
		}

		@Override
		public void onLeftSwipe() {
			// A left swipe pushes the renderer touch to x 0 and a right swipe to the view's right
			// edge, then shows the next balloon and plays the direction's animation.
			_avatarView.getAvatarRenderer().touch(0, _avatarView.getHeight() / 2, 0);
			showBalloon(_swipeCount++);
			Hokuto.spActionAnim(2, 1);
		}

		@Override
		public void onRightSwipe() {
			_avatarView.getAvatarRenderer().touch(_avatarView.getRight(), _avatarView.getHeight() / 2, 0);
			showBalloon(_swipeCount++);
			Hokuto.spActionAnim(2, 2);
		}

		@Override
		public void onSuccess() {
			// The last balloon uses the count before it is reset. After 5 swipes the count is 5,
			// which has no case in showBalloon, so that balloon gets no image.
			showBalloon(_swipeCount);
			_swipeCount = 0;
			((ImageView) _cutinSpAction.findViewById(R.id.cutin_sp_action_img)).setImageResource(R.drawable.sp03cutin_2);
			_cutinSpAction.setVisibility(View.VISIBLE);
			_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(SynthActivity.this, R.anim.cutin_complete_sp_action));
			_cutinSpAction.setOnClickListener(onCutinCompleteSpActionListener);
			_handler.postDelayed(closeCutinCompleteSpActionTask, CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION);
		}
	};

	/**
	 * SP4のアクション内容です。
	 */
	private final OnCountTapListener sp4ActionListener = new OnCountTapListener() {
		// Balloons for SP 4 taps. Only positions 0, 2, 4 and 5 add a view, so the 1st, 3rd, 5th
		// and 6th counted taps show one and the other taps show nothing.
		private void showBalloon(int position) {
			int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			final ImageView balloon = new ImageView(SynthActivity.this);
			balloon.setAdjustViewBounds(true);
			final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);

			// 吹き出しの表示位置
			switch (position) {
			case 0:
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				balloon.setImageResource(R.drawable.sp04balloon_01);
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);
				break;
			case 2:
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				balloon.setImageResource(R.drawable.sp04balloon_02);
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);
				break;
			case 4:
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				balloon.setImageResource(R.drawable.sp04balloon_03);
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);
				break;
			case 5:
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				balloon.setImageResource(R.drawable.sp04balloon_04);
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);
				break;
			}

			_handler.postDelayed( new Runnable() {
			    public void run() {
			        // 風船バルーンの非表示
			        parentLayout.removeView(balloon);
			    }
			}, 1000);
		}

		@Override
		public void onAction(float x, float y) {
			closeSpActionDialog();
			showTapEffect((int)x, (int)y);
			// Same tap flow as SP 1, with the count of 7 set in startSpSynthAction.
			showBalloon(getTapCount() - 1);
			Hokuto.spActionAnim(3, 0);
		}

		@Override
		public void onSuccess(float x, float y) {
			reset();
			showBalloon(getTapCount() - 1);
			((ImageView) _cutinSpAction.findViewById(R.id.cutin_sp_action_img)).setImageResource(R.drawable.sp04cutin_2);
			_cutinSpAction.setVisibility(View.VISIBLE);
			_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(SynthActivity.this, R.anim.cutin_complete_sp_action));
			_cutinSpAction.setOnClickListener(onCutinCompleteSpActionListener);
			_handler.postDelayed(closeCutinCompleteSpActionTask, CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION);
		}
	};

	/**
	 * SP5のアクション内容です。
	 */
	private final OnCountSwipeListener sp5ActionListener = new OnCountSwipeListener() {
		// Swipe counter for SP 5; only counts 0 and 1 have a balloon image.
		private int _swipeCount = 0;
		private void showBalloon(int position) {
			// 風船バルーンの描画
			int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			final ImageView balloon = new ImageView(SynthActivity.this);
			balloon.setAdjustViewBounds(true);
			final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);

			// The removal is posted before the view is added. It still works because the runnable
			// can only run after this method has returned on the main thread.
			_handler.postDelayed( new Runnable() {
				public void run() {
					// 風船バルーンの非表示
					parentLayout.removeView(balloon);
				}
			}, 1000);

			// 風船バルーンの表示位置
			switch (position) {
			case 0:
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				balloon.setImageResource(R.drawable.sp05balloon_01);
				break;
			case 1:
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				balloon.setImageResource(R.drawable.sp05balloon_02);
				break;
			}
			balloon.setLayoutParams(layoutParams);
			parentLayout.addView(balloon);
		}

		@Override
		public void onTap() {
			closeSpActionDialog();
		}

		@Override
		public void onMove(float x) {
			_avatarView.getAvatarRenderer().touch(x, _avatarView.getHeight() / 2, 0);
		}

		@Override
		public void onLeftSwipe() {
			_avatarView.getAvatarRenderer().touch(0, _avatarView.getHeight() / 2, 0);
			showBalloon(_swipeCount++);
			// Same swipe handling as SP 3, using the SP 5 animation, with a target of 3 flicks.
			Hokuto.spActionAnim(4, 1);
		}

		@Override
		public void onRightSwipe() {
			_avatarView.getAvatarRenderer().touch(_avatarView.getRight(), _avatarView.getHeight() / 2, 0);
			showBalloon(_swipeCount++);
			Hokuto.spActionAnim(4, 2);
		}

		@Override
		public void onSuccess() {
			showBalloon(_swipeCount);
			_swipeCount = 0;
			((ImageView) _cutinSpAction.findViewById(R.id.cutin_sp_action_img)).setImageResource(R.drawable.sp05cutin_2);
			_cutinSpAction.setVisibility(View.VISIBLE);
			_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(SynthActivity.this, R.anim.cutin_complete_sp_action));
			_cutinSpAction.setOnClickListener(onCutinCompleteSpActionListener);
			_handler.postDelayed(closeCutinCompleteSpActionTask, CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION);
		}
	};

	/**
	 * SP6のアクション内容です。
	 */
	private final OnCountRepeatSwipeListener sp6ActionListener = new OnCountRepeatSwipeListener() {
		// Balloons for SP 6. Only progress times of exactly 1000, 2000 and 3000 show a balloon;
		// onSuccess passes 3000 so the last one always appears.
		private void showBalloon(long time) {
			if (time == 1000) {
				int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
				final ImageView balloon = new ImageView(SynthActivity.this);
				balloon.setAdjustViewBounds(true);
				final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
				balloon.setImageResource(R.drawable.sp06balloon_01);

				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);

				_handler.postDelayed( new Runnable() {
					public void run() {
						// 風船バルーンの非表示
						parentLayout.removeView(balloon);
					}
				}, 1000);
			}
			else if (time == 2000) {
				final int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
				final ImageView balloon = new ImageView(SynthActivity.this);
				balloon.setAdjustViewBounds(true);
				final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
				balloon.setImageResource(R.drawable.sp06balloon_02);

				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);

				_handler.postDelayed( new Runnable() {
					public void run() {
						// 風船バルーンの非表示
						parentLayout.removeView(balloon);
					}
				}, 1000);
			}
			else if (time == 3000) {
				int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
				final ImageView balloon = new ImageView(SynthActivity.this);
				balloon.setAdjustViewBounds(true);
				final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
				balloon.setImageResource(R.drawable.sp06balloon_03);

				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				balloon.setLayoutParams(layoutParams);
				parentLayout.addView(balloon);

				_handler.postDelayed( new Runnable() {
					public void run() {
						// 風船バルーンの非表示
						parentLayout.removeView(balloon);
					}
				}, 1000);
			}
		}

		@Override
		public void onTap() {
			closeSpActionDialog();
			// A tap starts the SP 6 animation. The swipe callbacks below are empty, so the
			// progress reported to onAction only drives the balloons.
			Hokuto.spActionAnim(5, 0);
		}
		@Override
		public void onAction(long time) {
			showBalloon(time);
		}

		@Override
		public void onLeftSwipe() {
		}

		@Override
		public void onRightSwipe() {
		}

		@Override
		public void onSuccess() {
			// Reached when the 3000 ms target set in startSpSynthAction is met; it then follows
			// the common completion cut-in flow.
			reset();
			showBalloon(3000);
			((ImageView) _cutinSpAction.findViewById(R.id.cutin_sp_action_img)).setImageResource(R.drawable.sp06cutin_2);
			_cutinSpAction.setVisibility(View.VISIBLE);
			_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(SynthActivity.this, R.anim.cutin_complete_sp_action));
			_cutinSpAction.setOnClickListener(onCutinCompleteSpActionListener);
			_handler.postDelayed(closeCutinCompleteSpActionTask, CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION);
		}

		@Override
		public void onCancel() {
			Hokuto.clearAnim();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_synth);

		// モーションポートレイト
		Hokuto.initialize();
		Hokuto.setResourcePath(Globals.getLibResourceFile(this).getPath());

		// アクティビティパラメータを取得
		Intent intent = getIntent();
		// On first creation a SAVE parent reuses the passed id and loads, and any other parent
		// takes a new id from getSaveId and builds from scratch. On recreation the id comes from
		// the saved bundle and loading is forced.
		String parent = intent.getStringExtra(Params.PARENT.name());  // 遷移元
		_saveId = intent.getStringExtra(Params.SAVE_ID.name());

		// アバターを作成
		if (savedInstanceState == null) {
			if (parent.equals(Parent.SAVE.name())) {
				_saveId = intent.getStringExtra(Params.SAVE_ID.name());
				_isLoading = true;
			} else {
				_saveId = getSaveId();
				_isLoading = false;
			}
		} else {
			_saveId = savedInstanceState.getString(Params.SAVE_ID.name());
			_isLoading = true;
		}

		// ボイスレコーダー
		_voiceManager = new VoiceManager(this, _saveId);
		_voiceManager.setListener(onPlayCompletionListener);

		// 各種レイアウトの作成
		_partsSelectLayout = (LinearLayout) findViewById(R.id.parts_select_layout);
		_spSelectLayout = (FrameLayout) findViewById(R.id.sp_select_layout);
		_synthToolbarLayout = (LinearLayout) findViewById(R.id.synth_toolbar);
		_buyPtLayout = (FrameLayout) findViewById(R.id.buy_pt_layout);
		_usePtLayout = (FrameLayout) findViewById(R.id.use_pt_layout);

		// 各種コントロールの作成
		ImageView backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(onBackClickListener);

		ImageView buyPtButton = (ImageView) findViewById(R.id.btn_pt_buy);
		buyPtButton.setOnClickListener(onPtBuyClickListener);

		ImageView randomPartsSelectButton = (ImageView) findViewById(R.id.btn_parts_select_random);
		randomPartsSelectButton.setOnClickListener(onRandomPartsSelectClickListener);

		ImageView randomButton = (ImageView) findViewById(R.id.btn_random);
		randomButton.setOnClickListener(onRandomClickListener);

		ImageView sevenStarPartsSelectButton = (ImageView) findViewById(R.id.btn_parts_select_seven_star);
		sevenStarPartsSelectButton.setOnClickListener(onPartsSelectSevenStarClickListener);

		_sevenStarButton = (ImageView) findViewById(R.id.btn_seven_star);
		_sevenStarButton.setOnClickListener(onSevenStarClickListener);

		_cutinSpAction = (FrameLayout) findViewById(R.id.cutin_sp_action);

		ImageView usePtButton = (ImageView) findViewById(R.id.btn_use_pt);
		usePtButton.setOnClickListener(onUsePtClickListener);

		TextView usePtLabel = (TextView) findViewById(R.id.use_pt_label);
		// Shows 0 until calcPt fills in the real total at the end of onCreate.
		usePtLabel.setText(String.valueOf(0));

		ImageView selectPartsButton = (ImageView) findViewById(R.id.btn_select_parts);
		selectPartsButton.setOnClickListener(onSelectPartsClickListener);

		ImageView snapshotButton = (ImageView) findViewById(R.id.btn_snapshot);
		snapshotButton.setOnClickListener(onSnapShotClickListener);

		ImageView recordButton = (ImageView) findViewById(R.id.btn_record);
		recordButton.setOnClickListener(onRecordClickListener);
		_voiceRecOn = (ImageView) findViewById(R.id.record_on);
		_voiceRecOn.setVisibility(View.INVISIBLE);

		ImageView playButton = (ImageView) findViewById(R.id.btn_play);
		playButton.setOnClickListener(onPlayClickListener);
		_voicePlayOn = (ImageView) findViewById(R.id.play_on);
		_voicePlayOn.setVisibility(View.INVISIBLE);

		ImageView animPlayButton = (ImageView) findViewById(R.id.btn_anim_play);
		animPlayButton.setOnClickListener(onAnimPlayClickListener);

		// データベースからアイテムマスタを読み込み、各種セレクターを作成
		HokutoDBHelper dbHelper = HokutoDBHelper.singleton(getApplicationContext());
		Cursor cursor;

		// 合成セレクター(SP)の作成
		_spSelector = (WheelView) findViewById(R.id.sp_selector);
		VerticalSelectSpAdapter adapter = new VerticalSelectSpAdapter(_spSelector);
		cursor = FindImpl.queryAllSpView(dbHelper);
		while (cursor.moveToNext()) {
			SpViewDTO dto = new SpViewDTO(cursor);
			SpItem spItem = new SpItem();
			spItem.setSpViewDTO(dto);
			adapter.add(spItem);
		}
		cursor.close();
		_spSelector.setViewAdapter(adapter);
		_spSelector.setCurrentItem(0);
		_spSelector.setCyclic(false);
		_spSelector.addClickingListener(onSpClickListener);
		_spSelector.addChangingListener(onSpSelectorChangedListener);
		_spSelector.addScrollingListener(onSpSelectorScrollListener);

		_headSelector = (HorizontalItemSelector) findViewById(R.id.head_selector);
		_headAdapter = new HorizontalSelectPartsAdapter(_headSelector);

		// 合成セレクター(HEAD)の作成
		cursor = FindImpl.queryItemViewByItemType(dbHelper, ItemTypeFlg.NONE_HEAD1, ItemTypeFlg.HEAD1, ItemTypeFlg.HEAD2);
		while (cursor.moveToNext()) {
			ItemViewDTO dto = new ItemViewDTO(cursor);
			PartsItem partsItem = new PartsItem();
			partsItem.setItemViewDTO(dto);
			_headAdapter.add(partsItem);
		}
		cursor.close();

		_headSelector.setAdapter(_headAdapter);
		_headSelector.setItemCount(_headAdapter.getCount());
		_headSelector.setOnPageChangeListener(onPageChangeListener);
		_headSelector.setOnClickListener(onHeadItemClickListener);
		// Each adapter is handed to the unlock manager as soon as it is filled, so
		// getUnlockKeyItem can search all six lists.
		_unlockManager.setHeadAdapter(_headAdapter);

		// 合成セレクター(顔1)の作成
		cursor = FindImpl.queryItemViewByItemType(dbHelper, ItemTypeFlg.NONE_FACE1, ItemTypeFlg.FACE1);
		// initPartsSelector consumes the cursor fully, so it can be closed right after the call.
		_face1Selector = initPartsSelector(R.id.face1_selector, cursor);
		_face1Adapter = (VerticalSelectPartsAdapter) _face1Selector.getViewAdapter();
		cursor.close();
		_faceSelectorList.add(_face1Selector);
		_unlockManager.setFace1Adapter(_face1Adapter);

		// 合成セレクター(顔2)の作成
		cursor = FindImpl.queryItemViewByItemType(dbHelper, ItemTypeFlg.NONE_FACE2, ItemTypeFlg.FACE2);
		_face2Selector = initPartsSelector(R.id.face2_selector, cursor);
		_face2Adapter = (VerticalSelectPartsAdapter) _face2Selector.getViewAdapter();
		cursor.close();
		_faceSelectorList.add(_face2Selector);
		_unlockManager.setFace2Adapter(_face2Adapter);

		// 合成セレクター(顔3)の作成
		cursor = FindImpl.queryItemViewByItemType(dbHelper, ItemTypeFlg.NONE_FACE3, ItemTypeFlg.FACE3);
		_face3Selector = initPartsSelector(R.id.face3_selector, cursor);
		_face3Adapter = (VerticalSelectPartsAdapter) _face3Selector.getViewAdapter();
		cursor.close();
		_faceSelectorList.add(_face3Selector);
		_unlockManager.setFace3Adapter(_face3Adapter);

		// 合成セレクター(顔4)の作成
		cursor = FindImpl.queryItemViewByItemType(dbHelper, ItemTypeFlg.NONE_FACE4, ItemTypeFlg.FACE4);
		_face4Selector = initPartsSelector(R.id.face4_selector, cursor);
		_face4Adapter = (VerticalSelectPartsAdapter) _face4Selector.getViewAdapter();
		cursor.close();
		_faceSelectorList.add(_face4Selector);
		_unlockManager.setFace4Adapter(_face4Adapter);

		// 合成セレクター(顔5)の作成
		cursor = FindImpl.queryItemViewByItemType(dbHelper, ItemTypeFlg.NONE_FACE5, ItemTypeFlg.FACE5);
		_face5Selector = initPartsSelector(R.id.face5_selector, cursor);
		_face5Adapter = (VerticalSelectPartsAdapter) _face5Selector.getViewAdapter();
		cursor.close();
		_faceSelectorList.add(_face5Selector);
		_unlockManager.setFace5Adapter(_face5Adapter);

		_avatarOverlay = findViewById(R.id.avatar_layout_overlay);
		// The overlay must be found first, because initAvatarView shows it.
		_avatarView = initAvatarView();

		// setItemBySp must come before calcSevenStar, which iterates _sevenStarSpMap. The avatar
		// itself is built later, from onPostResume.
		setItemBySp();  // SPアイテムを指定
		calcPt();
		calcSevenStar();
		changeViewMode(false);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Schedules a build 500 ms after resume until the first build has finished and set
		// _isShow. Returning from other screens does not rebuild, except that the SP screen's
		// result rebuilds explicitly.
		if (!_isShow) {
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					createAvatar();
				}
			}, 500);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The save id survives recreation, so onCreate can reopen the same photo and rows.
		savedInstanceState.putString(Params.SAVE_ID.name(), _saveId);
    	super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// After a successful build, the selection and a fresh thumbnail are saved only when
		// nothing is unpaid and no locked part is selected. After a failed build, the photo file
		// for this id is deleted.
		if (_avatarSynthResultCode == 0) {
			if (calcPt() == 0 && !isSelectLock()) {
				_avatarView.capture();
				saveData();
			}
		} else {
			File photo = new File(Globals.getSynthPhotoFilePath(this, _saveId).getPath());
			if (photo.exists()) {
				photo.delete();
			}
		}
		// Cancelling here means a build that is still running when the screen pauses never reports
		// to a paused screen; onPostResume starts it again while _isShow is false.
		if (_createAvatarAsyncTask != null) {
			_createAvatarAsyncTask.cancel(true);
			_createAvatarAsyncTask = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The queued callbacks are dropped, and with _handler null, createAvatar ignores later calls.
		_handler.removeCallbacksAndMessages(null);
		_handler = null;
		if (_createAvatarAsyncTask != null) {
			_createAvatarAsyncTask.cancel(true);
			_createAvatarAsyncTask = null;
		}
		// Recording and playback are stopped, then adapters, listeners and view references are
		// released so the views can be collected.
		_voiceManager.recordStop();
		_voiceManager.stop();
		_voiceManager = null;
		_sevenStarSpMap = null;
		_headSelector.setAdapter(null);
		_headSelector = null;
		_headAdapter = null;
		_spSelector = null;
		for (WheelView faceSelector : _faceSelectorList) {
			faceSelector.setViewAdapter(null);
		}
		_faceSelectorList = null;
		_face1Adapter = null;
		_face2Adapter = null;
		_face3Adapter = null;
		_face4Adapter = null;
		_face5Adapter = null;
		_unlockManager.clear();
		_unlockManager = null;
		_avatarView.setOnCaptureListener(null);
		_avatarView.setOnClickListener(null);
		_avatarView = null;

		// HokutoUtil.cleanupView is applied to the root layout before a garbage collection is
		// requested.
		HokutoUtil.cleanupView(findViewById(R.id.root_layout));
		System.gc();
		super.onDestroy();
	}

    /**
     * キー押下時の処理です。
     * @param keyCode キーコード
     * @param event キーイベント
     * @return 処理結果
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // The back key goes to backEvent, which may show a dialog, leave selection mode or finish.
        // Other keys use the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backEvent();
            result = false;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PT_BUY:
			calcPt();
			break;
		case REQUEST_SP_SYNTH:
			// The SP screen may change the library state, so the resource path is set again, a new
			// avatar view replaces the old one, and a build is scheduled 500 ms later.
			Hokuto.setResourcePath(Globals.getLibResourceFile(this).getPath());
			_avatarView = initAvatarView();
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					createAvatar();
				}
			}, 500);
			((VerticalSelectSpAdapter) _spSelector.getViewAdapter()).notifyDataSetChanged();
			// A null id set lets the unlock manager decide from stored state alone, since no
			// purchase triggered this check.
			unlockItem(HokutoDBHelper.singleton(getApplicationContext()).getWritableDatabase(), null);
			break;
		case REQUEST_PREVIEW:
			// The preview result runs the same unlock check as the SP result.
			unlockItem(HokutoDBHelper.singleton(getApplicationContext()).getWritableDatabase(), null);
			break;
		}
	}

	/**
	 * ダイアログを作成します。
	 * @param id ダイアログID
	 * @return ダイアログ
	 */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        // Both progress dialogs cannot be cancelled, so the user waits until onPostExecute removes
        // them.
        case CREATE_AVATAR_DIALOG_LOADING:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setMessage(getString(R.string.wait_message_loading_synth));
            dialog.setCancelable(false);
            break;
        case CREATE_AVATAR_DIALOG_SYNTH:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setMessage(getString(R.string.wait_message_synth));
            dialog.setCancelable(false);
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

	/**
	 * アバターにコンテンツを設定します。
	 * @return アバタービュー
	 */
	private AvatarView initAvatarView() {
		// The overlay covers the avatar until a successful build hides it.
		_avatarOverlay.setVisibility(View.VISIBLE);
		AvatarView avatarView = new AvatarView(this);
		avatarView.setOnCaptureListener(onCaptureListener);
		avatarView.setOnTouchListener(avatarTouchListener);

		FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
		if (_avatarView != null) {
			parentLayout.removeView(_avatarView);
		}
		// The new view is added at index 0, so balloons, tap effects and the overlay in the same
		// layout draw above it.
		parentLayout.addView(avatarView, 0);

		closeSpActionDialog();

		// Any running build is cancelled, but the field keeps the task; createAvatar replaces it
		// with a new one.
		if (_createAvatarAsyncTask != null) {
			_createAvatarAsyncTask.cancel(true);
		}
		return avatarView;
	}

	/**
	 * Face PARTSのセレクターを作成します。
	 * @param id 作成するセレクターのID
	 * @param cursor セレクター内容(カーソル)
	 * @return セレクター
	 */
	private WheelView initPartsSelector(int id, Cursor cursor) {
		WheelView selector = (WheelView) findViewById(id);
		VerticalSelectPartsAdapter adapter = new VerticalSelectPartsAdapter(selector);
		while (cursor.moveToNext()) {
			ItemViewDTO dto = new ItemViewDTO(cursor);
			PartsItem partsItem = new PartsItem();
			partsItem.setItemViewDTO(dto);
			adapter.add(partsItem);
		}
		// Face wheels start at entry 0 and do not wrap. Each one gets the same click, change and
		// scroll listeners.
		selector.setViewAdapter(adapter);
		selector.setCurrentItem(0);
		selector.setCyclic(false);
		selector.addClickingListener(onFaceItemClickListener);
		selector.addChangingListener(onPartsSelectorChangedListener);
		selector.addScrollingListener(onPartsSelectorScrollListener);
		return selector;
	}

	/**
	 * アバターの作成を行います。
	 */
	private void createAvatar() {
		// A null handler means onDestroy has run, so no build starts. A task that has already
		// started or finished is cancelled first, and a pending one is simply replaced.
		if (_handler != null) {
			if (_createAvatarAsyncTask != null &&
					_createAvatarAsyncTask.getStatus() != AsyncTask.Status.PENDING) {
				_createAvatarAsyncTask.cancel(true);
			}
			_createAvatarAsyncTask = new CreateAvatarAsyncTask(this, onAsyncTaskListener);
			CreateAvatarAsyncTask.Param param = _createAvatarAsyncTask.new Param();
			// The task gets the photo path for this save id and the loading flag, which is false
			// only for a new avatar on its first build.
			param.setUri(Globals.getSynthPhotoFilePath(this, _saveId));
			param.isLoading(_isLoading);
			_createAvatarAsyncTask.executeTask(param);
		}
	}

	/**
	 * データベースから保存アイテムを読み込みます。
	 */
	private void loadSaveItemData() {
		// With no id nothing is restored.
		if (_saveId != null && !_saveId.equals("")) {
			Cursor cursor = FindImpl.querySaveItemSelectStatusById(HokutoDBHelper.singleton(getApplicationContext()), _saveId);
			if (cursor.getCount() > 0) {
				// Every selector is reset to 0 first, so a part without a saved row stays at its
				// first entry.
				_headSelector.setCurrentItem(0);

				for (WheelView faceSelector : _faceSelectorList) {
					faceSelector.setCurrentItem(0);
				}

				while (cursor.moveToNext()) {
					final SaveItemSelectStatusDTO saveItemSelectStatusDTO = new SaveItemSelectStatusDTO(cursor);
					final ItemDTO itemDTO = FindImpl.queryItemById(HokutoDBHelper.singleton(getApplicationContext()), saveItemSelectStatusDTO.getItemId());
					// The database lookups run now, but each selector move is posted 500 ms later,
					// without the SP marker.
					_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setSelectItem(itemDTO, false);
						}
					}, 500);
				}
			} else {
				// A save id with no stored selection gets a random pick among bought, unlocked
				// parts.
				selectRandom(false);
			}
			cursor.close();
		}
	}

	/**
	 * 保存IDを取得します。
	 * @return 保存ID
	 */
	private String getSaveId() {
		String saveId;
		SaveDataDTO saveDataDTO = FindImpl.querySaveDataAtLast(HokutoDBHelper.singleton(getApplicationContext()));
		// The next id is the last save's id plus one, or "0" when there are none. Example: a last
		// id of "12" gives "13".
		if (saveDataDTO == null) {
			saveId = "0";
		} else {
			saveId = String.valueOf(Integer.valueOf(saveDataDTO.getId()) + 1);
		}
		return saveId;
	}

	/**
	 * アルバムとしてのデータを作成します。
	 * 既にデータが存在する場合は作成しません。
	 */
	private void createSaveData() {
		SQLiteDatabase db = HokutoDBHelper.singleton(getApplicationContext()).getWritableDatabase();
		// The lookup and the insert share one transaction, so the row is created at most once per
		// id. A SQLException is printed and the transaction rolls back.
		db.beginTransaction();
		try {
			SaveDataDTO saveDataDTO = FindImpl.querySaveDataById(HokutoDBHelper.singleton(getApplicationContext()), _saveId);
			if (saveDataDTO == null) {
				SaveDataDTO newSaveDataDTO = new SaveDataDTO();
				newSaveDataDTO.setId(_saveId);
				new InsertImpl(getApplicationContext(), SaveDataDTO.class, newSaveDataDTO).execute(db);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * データを保存します。
	 */
	private void saveData() {
		SQLiteDatabase db = HokutoDBHelper.singleton(getApplicationContext()).getWritableDatabase();
		db.beginTransaction();
		try {
			// 保存設定の削除
			String[] where = { String.format("%s = %s", SaveItemSelectStatusDTO.SAVE_ID, DatabaseUtils.sqlEscapeString(_saveId)) };
			// All old rows of this save are deleted and then six new rows are inserted, one for
			// the head and one per face wheel. If any step fails, the rollback leaves the old rows
			// in place.
			new DeleteImpl(getApplicationContext(), SaveItemSelectStatusDTO.class, where).execute(db);

			// 選択中のアイテム情報の保存
			PartsItem headItem = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
			ItemViewDTO dto = headItem.getItemViewDTO();
			SaveItemSelectStatusDTO headSaveDTO = new SaveItemSelectStatusDTO();
			headSaveDTO.setSaveId(_saveId);
			headSaveDTO.setItemId(dto.getId());
			new InsertImpl(getApplicationContext(), SaveItemSelectStatusDTO.class, headSaveDTO).execute(db);

			for (WheelView faceSelector : _faceSelectorList) {
				PartsItem item = ((VerticalSelectPartsAdapter)faceSelector.getViewAdapter()).getSelectItem(faceSelector.getCurrentItem());
				ItemViewDTO faceDto = item.getItemViewDTO();
				SaveItemSelectStatusDTO faceSaveDTO = new SaveItemSelectStatusDTO();
				faceSaveDTO.setSaveId(_saveId);
				faceSaveDTO.setItemId(faceDto.getId());
				new InsertImpl(getApplicationContext(), SaveItemSelectStatusDTO.class, faceSaveDTO).execute(db);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * ロック中のパーツ有無を判定します。
	 * @return 判定結果(true：ロック／false：アンロック)
	 */
	private boolean isSelectLock() {
		PartsItem headItem = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
		ItemViewDTO dto = headItem.getItemViewDTO();
		// Returns true as soon as the head or any face wheel's current item is locked.
		if (!dto.getLockFlg().isLock()) {
			for (WheelView faceSelector : _faceSelectorList) {
				PartsItem item = ((VerticalSelectPartsAdapter)faceSelector.getViewAdapter()).getSelectItem(faceSelector.getCurrentItem());
				if (item.getItemViewDTO().getLockFlg().isLock()) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * ＵＳＥ ＰＴの金額を計算します。
	 * @return 金額
	 */
	private long calcPt() {
		long pt = 0;
		PartsItem headItem = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
		ItemViewDTO dto = headItem.getItemViewDTO();
		// Only parts that are unlocked and not yet bought add their points; locked parts add
		// nothing. Example: an unbought head at 30, an unbought face2 at 20 and a locked face3 at
		// 50 give 50.
		if (dto.getBuyFlg().isNotBuy() && dto.getLockFlg().isUnlock()) {
			pt = pt + dto.getPt();
		}
		for (WheelView faceSelector : _faceSelectorList) {
			PartsItem item = ((VerticalSelectPartsAdapter)faceSelector.getViewAdapter()).getSelectItem(faceSelector.getCurrentItem());
			dto = item.getItemViewDTO();
			if (dto.getBuyFlg().isNotBuy() && dto.getLockFlg().isUnlock()) {
				pt = pt + dto.getPt();
			}
		}
		// Both labels are refreshed on every call, so callers also use calcPt just to update the
		// display.
		TextView usePtLabel = (TextView) findViewById(R.id.use_pt_label);
		usePtLabel.setText(String.valueOf(pt));

		TextView carriedPoint = (TextView) findViewById(R.id.carried_point);
		carriedPoint.setText(String.valueOf(Globals.getCarriedPoint(this)));
		return pt;
	}

	/**
	 * セブンスター対象のアイテムの場合は7つ★にします。
	 * ※未解放SPは６つ☆の状態、解放済みSPは、セット対象のアイテムすべてに対象SPのセブンスター対象アイテムがセットされている事が条件。
	 */
	private void calcSevenStar() {
		// Walks the SPs in wheel order. For each SP it adds up the star points of the six current
		// parts and counts how many of them belong to that SP's item set.
		int spIndex = 0;
		for (HashMap<String, ItemDTO> sevenStarItemMap : _sevenStarSpMap) {
			int pt = 0;
			int checkCount = 0;

			PartsItem headItem = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
			ItemViewDTO dto = headItem.getItemViewDTO();
			pt = pt + dto.getStarPt();
			if (sevenStarItemMap.containsKey(dto.getId())) {
				checkCount++;
			}

			for (WheelView faceSelector : _faceSelectorList) {
				PartsItem item = ((VerticalSelectPartsAdapter)faceSelector.getViewAdapter()).getSelectItem(faceSelector.getCurrentItem());
				dto = item.getItemViewDTO();
				pt = pt + dto.getStarPt();
				if (sevenStarItemMap.containsKey(dto.getId())) {
					checkCount++;
				}
			}

			VerticalSelectSpAdapter spAdapter = (VerticalSelectSpAdapter) _spSelector.getViewAdapter();
			SpItem spItem = spAdapter.getSelectItem(spIndex);
			// An unlocked SP whose set is fully selected scores 7, lowered to 6 while anything is
			// unpaid or locked. An SP with an empty set counts as complete. Any other score is
			// capped at 6. Example: star points 2+1+1+1+1+1 with a locked SP give 6.
			if (!spItem.getSpViewDTO().getLockFlg().isLock() && checkCount == sevenStarItemMap.size()) {
				pt = 7;
				if (calcPt() > 0 || isSelectLock()) {
					pt = 6;
				}
			} else if (pt >= 7) {
				pt = 6;
			}

			_isSevenStar = (pt == 7);

			int[] sevenStarPartsSelectResource = {
					R.drawable.seven_star_00,
					R.drawable.seven_star_01,
					R.drawable.seven_star_02,
					R.drawable.seven_star_03,
					R.drawable.seven_star_04,
					R.drawable.seven_star_05,
					R.drawable.seven_star_06,
					R.drawable.seven_star_07,
					R.drawable.seven_star_08,
					};
			int[] sevenStarResource = {
					R.drawable.seven_star_land_00,
					R.drawable.seven_star_land_01,
					R.drawable.seven_star_land_02,
					R.drawable.seven_star_land_03,
					R.drawable.seven_star_land_04,
					R.drawable.seven_star_land_05,
					R.drawable.seven_star_land_06,
					R.drawable.seven_star_land_07,
					};
			final ImageView sevenStarPartsSelectButton = (ImageView) findViewById(R.id.btn_parts_select_seven_star);

			// For an SP already shown, a 7 uses the last image of each array. For the parts-select
			// button that is entry 8 instead of entry 7; for the land button both are entry 7.
			if (spItem.getSpViewDTO().getShowFlg().isShow() && _isSevenStar) {
				sevenStarPartsSelectButton.setImageResource(sevenStarPartsSelectResource[sevenStarPartsSelectResource.length - 1]);
				_sevenStarButton.setImageResource(sevenStarResource[sevenStarResource.length - 1]);
			} else {
				sevenStarPartsSelectButton.setImageResource(sevenStarPartsSelectResource[pt]);
				_sevenStarButton.setImageResource(sevenStarResource[pt]);
			}

			// セブンスターチュートリアル制御
			ImageView sevenStarTapGuide = (ImageView) findViewById(R.id.seven_star_tap_guide);
			ImageView spTapGuide = (ImageView) findViewById(R.id.sp_tap_guide);
			// The loop stops at the first SP with seven stars and stores its index. If no SP
			// reaches 7, the images and guides left on screen are those of the last SP.
			if(_isSevenStar){
				sevenStarTapGuide.setVisibility(View.VISIBLE);
				spTapGuide.setVisibility(View.GONE);
				_spSynthIndex = spIndex;
				break;
			} else {
				sevenStarTapGuide.setVisibility(View.GONE);
				spTapGuide.setVisibility(View.VISIBLE);
			}
			spIndex++;
		}
	}

	/**
	 * SPごとのセブンスター対象アイテムを読み込みます。
	 */
	private void setItemBySp() {
		// Builds one map per SP in wheel order, from item id to item, so list index i belongs to
		// the SP at wheel index i.
		_sevenStarSpMap.clear();
		VerticalSelectSpAdapter adapter = ((VerticalSelectSpAdapter) _spSelector.getViewAdapter());
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			SpItem item = adapter.getSelectItem(i);
			HashMap<String, ItemDTO> sevenStarItemMap = new HashMap<String, ItemDTO>();
			HokutoDBHelper dbHelper = HokutoDBHelper.singleton(getApplicationContext());
			Cursor cursor = FindImpl.queryItemBySp(dbHelper, item.getSpViewDTO().getId());
			while (cursor.moveToNext()) {
				ItemDTO dto = new ItemDTO(cursor);
				sevenStarItemMap.put(dto.getId(), dto);
			}
			cursor.close();
			_sevenStarSpMap.add(sevenStarItemMap);
		}
	}

	/**
	 * Tells which selector setSelectItem moved. NONE is returned for an item type that no selector
	 * takes.
	 */
	private enum Selector {
		NONE,
		HEAD,
		FACE1,
		FACE2,
		FACE3,
		FACE4,
		FACE5
	}

	/**
	 * データを元にアイテムをセットします。
	 * @param dto アイテムデータ
	 * @param isSpSet SP付加フラグ
	 * @return セットしたセレクター
	 */
	private Selector setSelectItem(ItemDTO dto, boolean isSpSet) {
		int index, selectIndex;

		// The item type picks the selector, and the selector moves to the item's index and sets
		// its SP marker. The adapter is notified only when the index did not change, because a
		// selector that moves already refreshes through its own listeners.
		if (dto.getType().isNoneHead1() || dto.getType().isHead1() || dto.getType().isHead2()) {
			index = _headAdapter.getItemIndex(dto.getId());
			selectIndex = _headSelector.getCurrentItem();
			_headSelector.setSelectItem(index);

			PartsItem item = _headAdapter.getItemPosition(index);
			item.isSpSet(isSpSet);
			if (index == selectIndex) {
				_headAdapter.notifyDataSetChanged();
			}
			return Selector.HEAD;
		} else if (dto.getType().isNoneFace1() || dto.getType().isFace1()) {
			index = _face1Adapter.getItemIdIndex(dto.getId());
			selectIndex = _face1Selector.getCurrentItem();
			_face1Selector.setCurrentItem(index, true);

			PartsItem item = _face1Adapter.getSelectItem(index);
			item.isSpSet(isSpSet);
			if (index == selectIndex) {
				_face1Adapter.notifyDataSetChanged();
			}
			return Selector.FACE1;
		} else if (dto.getType().isNoneFace2() || dto.getType().isFace2()) {
			index = _face2Adapter.getItemIdIndex(dto.getId());
			selectIndex = _face2Selector.getCurrentItem();
			_face2Selector.setCurrentItem(index, true);

			PartsItem item = _face2Adapter.getSelectItem(index);
			item.isSpSet(isSpSet);
			if (index == selectIndex) {
				_face2Adapter.notifyDataSetChanged();
			}
			return Selector.FACE2;
		} else if (dto.getType().isNoneFace3() || dto.getType().isFace3()) {
			index = _face3Adapter.getItemIdIndex(dto.getId());
			selectIndex = _face3Selector.getCurrentItem();
			_face3Selector.setCurrentItem(index, true);

			PartsItem item = _face3Adapter.getSelectItem(index);
			item.isSpSet(isSpSet);
			if (index == selectIndex) {
				_face3Adapter.notifyDataSetChanged();
			}
			return Selector.FACE3;
		} else if (dto.getType().isNoneFace4() || dto.getType().isFace4()) {
			index = _face4Adapter.getItemIdIndex(dto.getId());
			selectIndex = _face4Selector.getCurrentItem();
			_face4Selector.setCurrentItem(index, true);
			PartsItem item = _face4Adapter.getSelectItem(index);
			item.isSpSet(isSpSet);
			if (index == selectIndex) {
				_face4Adapter.notifyDataSetChanged();
			}
			return Selector.FACE4;
		} else if (dto.getType().isNoneFace5() || dto.getType().isFace5()) {
			index = _face5Adapter.getItemIdIndex(dto.getId());
			selectIndex = _face5Selector.getCurrentItem();
			_face5Selector.setCurrentItem(index, true);
			PartsItem item = _face5Adapter.getSelectItem(index);
			item.isSpSet(isSpSet);
			if (index == selectIndex) {
				_face5Adapter.notifyDataSetChanged();
			}
			return Selector.FACE5;
		}
		return Selector.NONE;
	}

	/**
	 * パーツ購入を行います。
	 */
	private void buyParts() {
		long pt = 0;
		SQLiteDatabase db = HokutoDBHelper.singleton(getApplicationContext()).getWritableDatabase();
		// For each current part that is unlocked and not bought, the price is added, the part is
		// marked as bought in memory, an ItemBuy row is inserted, the id is collected and the
		// purchase is posted to KpiManager.
		db.beginTransaction();
		try {
			HashSet<String> buyItemIds = new HashSet<String>();

			PartsItem headItem = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
			ItemViewDTO dto = headItem.getItemViewDTO();
			if (dto.getBuyFlg().isNotBuy() && dto.getLockFlg().isUnlock()) {
				pt = pt + dto.getPt();
				dto.setBuyFlg(BuyFlg.BUY);
				_headAdapter.notifyDataSetChanged();
				ItemBuyDTO itemBuyDTO = new ItemBuyDTO();
				itemBuyDTO.setId(dto.getId());
				new InsertImpl(getApplicationContext(), ItemBuyDTO.class, itemBuyDTO).execute(db);
				buyItemIds.add(dto.getId());

				KpiManager.postBuy(getApplicationContext(), dto.getId());
			}

			for (WheelView faceSelector : _faceSelectorList) {
				VerticalSelectPartsAdapter adapter = ((VerticalSelectPartsAdapter) faceSelector.getViewAdapter());
				ItemViewDTO faceDto = adapter.getSelectItem(faceSelector.getCurrentItem()).getItemViewDTO();
				if (faceDto.getBuyFlg().isNotBuy() && faceDto.getLockFlg().isUnlock()) {
					pt = pt + faceDto.getPt();
					faceDto.setBuyFlg(BuyFlg.BUY);
					adapter.notifyDataSetChanged();
					ItemBuyDTO itemBuyDTO = new ItemBuyDTO();
					itemBuyDTO.setId(faceDto.getId());
					new InsertImpl(getApplicationContext(), ItemBuyDTO.class, itemBuyDTO).execute(db);
					buyItemIds.add(faceDto.getId());

					KpiManager.postBuy(getApplicationContext(), faceDto.getId());
				}
			}

			// The stored points drop by the total. Example: 30 and 20 spent from 100 leave 50. The
			// parts these purchases unlock are then processed inside the same transaction.
			long carriedPoint = Globals.getCarriedPoint(this) - pt;
			Globals.setCarriedPoint(this, carriedPoint);
			unlockItem(db, buyItemIds);
			calcPt();

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * アイテムのアンロック処理を行います。
	 */
	private void unlockItem(SQLiteDatabase db, HashSet<String> itemIds) {
		// The unlock manager maps the ids to the items they unlock; null comes from
		// onActivityResult.
		final String[] unlockItemIds = _unlockManager.getUnlockItems(itemIds);
		for (final String unlockItemId : unlockItemIds) {
			// Ids that already have an unlock row are skipped, so repeated calls add no duplicate
			// rows. For a new id, the lock flag is flipped in whichever adapter holds it, and
			// KpiManager is told once per flipped item.
			if (FindImpl.queryItemUnlock(HokutoDBHelper.singleton(getApplicationContext()), unlockItemId) == null) {
				ItemUnlockDTO dto = new ItemUnlockDTO();
				dto.setId(unlockItemId);
				new InsertImpl(getApplicationContext(), ItemUnlockDTO.class, dto).execute(db);

				PartsItem headItem = _headAdapter.getItemById(unlockItemId);
				if (headItem != null && !headItem.getItemViewDTO().getLockFlg().isUnlock()) {
					headItem.getItemViewDTO().setLockFlg(LockFlg.UNLOCK);
					_headAdapter.notifyDataSetChanged();

					KpiManager.postItemOpen(getApplicationContext(), dto.getId());
				}

				for (WheelView faceSelector : _faceSelectorList) {
					VerticalSelectPartsAdapter adapter = ((VerticalSelectPartsAdapter) faceSelector.getViewAdapter());
					PartsItem item = adapter.getSelectItem(unlockItemId);
					if (item != null && !item.getItemViewDTO().getLockFlg().isUnlock()) {
						item.getItemViewDTO().setLockFlg(LockFlg.UNLOCK);
						adapter.notifyDataSetChanged();

						KpiManager.postItemOpen(getApplicationContext(), dto.getId());
					}
				}
			}
		}
	}

	/**
	 * アバターのサムネイルを保存します。
	 * @param bitmap アバターオブジェクト
	 * @throws IOException IO例外
	 */
	private void saveSynthThumbFile(Bitmap bitmap) throws IOException {
    	Uri thumbFile = Globals.getSynthThumbFilePath(this, _saveId);
		FileOutputStream out = new FileOutputStream(thumbFile.getPath());
		// The thumbnail has a fixed width and keeps the aspect ratio by integer math. Example:
		// with a width of 150, an 800-high, 600-wide capture gives 800 * 150 / 600 = 200. The
		// scaled copy is recycled here; onCaptureListener recycles the original.
		int thumbWidth = Globals.SYNTH_THUMB_WIDTH;
		int thumbHeight = bitmap.getHeight() * thumbWidth / bitmap.getWidth();
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
		newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
		newBitmap.recycle();
	}

	/**
	 * アバターのスナップショットを保存します。
	 * @param bitmap アバターオブジェクト
	 * @throws IOException IO例外
	 */
	private void saveSynthSnapShot(Bitmap bitmap) throws IOException {
		// The file name is built from Globals.SNAPSHOT_FILE_NAME and a yyyyMMddHHmmss timestamp,
		// and the preview screen receives that name. Its result triggers an unlock check.
		String fileName = String.format(Globals.SNAPSHOT_FILE_NAME, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		File snapshotFile = new File(Globals.getOutputMediaFile(this), fileName);
		FileOutputStream out = new FileOutputStream(snapshotFile);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra(PreviewActivity.Params.SNAPSHOT_FILE_NAME.name(), fileName);
		startActivityForResult(intent, REQUEST_PREVIEW);
	}

	/**
	 * 画面のモード変更を行います。
	 * @param isPartsSelect パーツセレクト表示の場合true、通常表示の場合false
	 */
	private void changeViewMode(boolean isPartsSelect) {
		// セレクトレイアウトの表示切替は少し遅らせて行う
		if (isPartsSelect) {
			// Selection mode shows the PT layouts, hides the toolbar and star button, shrinks the
			// avatar to 150 by 150 dp at the top with a 30 dp margin, and turns off avatar touch.
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_partsSelectLayout.setVisibility(View.VISIBLE);
					_spSelectLayout.setVisibility(View.VISIBLE);
				}
			}, 100L);

			_synthToolbarLayout.setVisibility(View.GONE);
			_buyPtLayout.setVisibility(View.VISIBLE);
			_usePtLayout.setVisibility(View.VISIBLE);
			_sevenStarButton.setVisibility(View.GONE);

			ViewGroup.LayoutParams avatarLayoutParam = _avatarView.getLayoutParams();
			avatarLayoutParam.width = HokutoUtil.dpToPixel(SynthActivity.this, PARTS_SELECT_AVATAR_WIDTH);
			avatarLayoutParam.height = HokutoUtil.dpToPixel(SynthActivity.this, PARTS_SELECT_AVATAR_HEIGHT);

			FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
			FrameLayout.LayoutParams parentLayoutParams = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
			parentLayoutParams.topMargin = HokutoUtil.dpToPixel(SynthActivity.this, 30);
			parentLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

			_headSelector.setPageMargin();
			_avatarView.setOnTouchListener(null);
		} else {
			// Normal mode reverses all of that and restores the avatar to the size stored after
			// the build, or to FILL_PARENT before any build.
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_partsSelectLayout.setVisibility(View.GONE);
					_spSelectLayout.setVisibility(View.GONE);
				}
			}, 100L);

			_synthToolbarLayout.setVisibility(View.VISIBLE);
			_buyPtLayout.setVisibility(View.GONE);
			_usePtLayout.setVisibility(View.GONE);
			_sevenStarButton.setVisibility(View.VISIBLE);

			FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
			FrameLayout.LayoutParams parentLayoutParams = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
			parentLayoutParams.topMargin = 0;
			parentLayoutParams.gravity = Gravity.CENTER;

			ViewGroup.LayoutParams avatarLayoutParam = _avatarView.getLayoutParams();
			avatarLayoutParam.width = _avatarViewWidth <= 0 ? ViewGroup.LayoutParams.FILL_PARENT : _avatarViewWidth;
			avatarLayoutParam.height = _avatarViewHeight <= 0 ? ViewGroup.LayoutParams.FILL_PARENT : _avatarViewHeight;

			_avatarView.setOnTouchListener(avatarTouchListener);
		}
		// Both modes restart the animation sequence, clear the running animation and remove all
		// markers.
		_isPartsSelect = isPartsSelect;
		_animIndex = 0;
		Hokuto.clearAnim();
		clearPartsSelectMarker(true, true);
	}

	/**
	 * カットイン後にダイアログを表示します。
	 * @param message メッセージ
	 */
	private void showSpActionDialog(String message) {
		FrameLayout dialog = (FrameLayout) findViewById(R.id.sp_action_dialog);
		TextView dialogMessage = (TextView) dialog.findViewById(R.id.sp_action_dialog_message);
		dialogMessage.setText(message);
		dialog.setVisibility(View.VISIBLE);
	}

	/**
	 * カットイン後のダイアログを閉じます。
	 */
	private void closeSpActionDialog() {
		FrameLayout dialog = (FrameLayout) findViewById(R.id.sp_action_dialog);
		dialog.setVisibility(View.INVISIBLE);
	}

	/**
	 * SPアクションを開始します。
	 * @param spId SP ID
	 */
	private void startSpSynthAction(int spId) {
		// The avatar's usual touch listener is removed, and the SP's gesture listener takes its
		// place. Targets: SP 1 is 10 taps, SP 2 a 5000 ms hold, SP 3 5 swipes, SP 4 7 taps, SP 5 3
		// flicks and SP 6 3000 ms of repeat swiping. Any other id leaves the avatar without a
		// touch listener; a new avatar view from initAvatarView brings back the normal one.
		_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cutout_start_sp_action));

		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		_avatarView.setOnTouchListener(null);

		switch (spId) {
		case 1:
			sp1ActionListener.setCount(10);
			_avatarView.setOnTouchListener(sp1ActionListener);
			showSpActionDialog(String.format(getString(R.string.action_count_tap), 10));
			break;
		case 2:
			sp2ActionListener.setTime(5000);
			_avatarView.setOnTouchListener(sp2ActionListener);
			showSpActionDialog(String.format(getString(R.string.action_count_long_tap), 5));
			break;
		case 3:
			sp3ActionListener.setCount(5);
			_avatarView.setOnTouchListener(sp3ActionListener);
			showSpActionDialog(String.format(getString(R.string.action_count_swipe), 5));
			break;
		case 4:
			sp4ActionListener.setCount(7);
			_avatarView.setOnTouchListener(sp4ActionListener);
			showSpActionDialog(String.format(getString(R.string.action_count_tap), 7));
			break;
		case 5:
			sp5ActionListener.setCount(3);
			_avatarView.setOnTouchListener(sp5ActionListener);
			showSpActionDialog(String.format(getString(R.string.action_count_flick), 3));
			break;
		case 6:
			sp6ActionListener.setTime(3000);
			_avatarView.setOnTouchListener(sp6ActionListener);
			showSpActionDialog(String.format(getString(R.string.action_repeat_swipe), 3));
			break;
		case 7 :
			// SP 7 has no gesture: after 3000 ms it shows the completion cut-in directly, and the
			// flag blocks a second schedule while one is pending.
			if (!isSpRunning){
				isSpRunning = true;
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						((ImageView) _cutinSpAction.findViewById(R.id.cutin_sp_action_img)).setImageResource(R.drawable.sp07cutin_2);
						_cutinSpAction.setVisibility(View.VISIBLE);
						_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(SynthActivity.this, R.anim.cutin_complete_sp_action));
						_cutinSpAction.setOnClickListener(onCutinCompleteSpActionListener);
						_handler.postDelayed(closeCutinCompleteSpActionTask, CLOSE_CUTIN_COMPLETE_ANIM_SP_ACTION);
						isSpRunning = false;
					}
				},CLOSE_CUTIN_START_ANIM_SP_ACTION_SP7);
			}
			break;
		}
	}

	/**
	 * パーツセレクト画面でバックされた際の処理です。
	 */
	private void backEvent() {
		if (_isShow) {
			// When the selection has unpaid or locked parts, the user is asked to discard it. Yes
			// reloads the saved selection, then leaves selection mode or finishes; No keeps
			// everything as it is.
			if (calcPt() > 0 || isSelectLock()) {
				new AlertDialog.Builder(SynthActivity.this)
				.setMessage(R.string.dlg_no_save)
				.setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadSaveItemData();
						if (_isPartsSelect) {
							changeViewMode(false);
						} else {
							finish();
						}
					}
				})
				.setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create()
				.show();
			} else {
				if (_isPartsSelect) {
					changeViewMode(false);
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * SPの表示・アンロック状態を更新し、SP合成画面を開始します。
	 * @param spId SP ID
	 */
	private void startSpSynthActivity(String spId) {
		// The following steps run in one transaction. On the first visit the SP is recorded as
		// shown. The SPs that the unlock manager names are unlocked and marked new, and this SP's
		// new mark is cleared. There is no catch, so an exception rolls back and propagates
		// without opening the screen.
		Animation animation = AnimationUtils.loadAnimation(SynthActivity.this, R.anim.cutout_complete_sp_action);
		_cutinSpAction.startAnimation(animation);

		boolean isUnlock = false;
		SQLiteDatabase db = HokutoDBHelper.singleton(getApplicationContext()).getWritableDatabase();
		try {
			VerticalSelectSpAdapter adapter = ((VerticalSelectSpAdapter) _spSelector.getViewAdapter());

			db.beginTransaction();
			SpShowDTO dto = FindImpl.querySpShowBySp(HokutoDBHelper.singleton(getApplicationContext()), spId);
			if (dto == null) {
				SpShowDTO spShowDTO = new SpShowDTO();
				spShowDTO.setId(spId);
				new InsertImpl(getApplicationContext(), SpShowDTO.class, spShowDTO).execute();
				SpItem item = adapter.getSelectItem(spId);
				item.getSpViewDTO().setShowFlg(ShowFlg.SHOW);
			}

			String[] unlockSps = _unlockManager.getUnlockSps(this, _saveId, spId);
			for (String unlockSp : unlockSps) {
				SpViewDTO spViewDTO = FindImpl.querySpViewBySpId(HokutoDBHelper.singleton(getApplicationContext()), unlockSp);
				if (spViewDTO != null && spViewDTO.getLockFlg().isLock()) {
					SpUnlockDTO spUnlockDTO = new SpUnlockDTO();
					spUnlockDTO.setId(unlockSp);
					new InsertImpl(getApplicationContext(), SpUnlockDTO.class, spUnlockDTO).execute(db);
					SpNewDTO spNewDTO = new SpNewDTO();
					spNewDTO.setId(unlockSp);
					new InsertImpl(getApplicationContext(), SpNewDTO.class, spNewDTO).execute(db);
					SpItem item = adapter.getSelectItem(unlockSp);
					item.getSpViewDTO().setLockFlg(LockFlg.UNLOCK);
					item.isNew(true);
					isUnlock = true;
				}
			}

			String[] where = { String.format("%s = %s", SpNewDTO.ID, DatabaseUtils.sqlEscapeString(spId)) };
			new DeleteImpl(getApplicationContext(), SpNewDTO.class, where).execute(db);
			adapter.getSelectItem(spId).isNew(false);

			adapter.notifyDataSetChanged();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The SP screen receives the save id, the SP id and whether any SP was unlocked, so it can
		// show an unlock dialog. Its result rebuilds the avatar in onActivityResult.
		Intent intent = new Intent(this, SpSynthActivity.class);
		intent.putExtra(SpSynthActivity.Params.SAVE_ID.name(), _saveId);
		intent.putExtra(SpSynthActivity.Params.SYNTH_ID.name(), spId);
		intent.putExtra(SpSynthActivity.Params.SHOW_UNLOCK_DLG.name(), isUnlock);
		startActivityForResult(intent, REQUEST_SP_SYNTH);
	}

	/**
	 * TAPエフェクト
	 * @param x x座標
	 * @param y y座標
	 */
	private void showTapEffect(int x, int y) {
		final ImageView effect = new ImageView(this);
		effect.setImageResource(R.drawable.tap_effect);

		int width = HokutoUtil.dpToPixel(SynthActivity.this, 100);
		int height = HokutoUtil.dpToPixel(SynthActivity.this, 100);
		FrameLayout.LayoutParams effectLayoutParams = new FrameLayout.LayoutParams(width, height);
		effectLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The margins from the top left put the 100 dp square's centre on the touch point. The
		// effect is removed 100 ms after it is added.
		effectLayoutParams.leftMargin = x - width / 2;
		effectLayoutParams.topMargin = y - height / 2;
		effect.setLayoutParams(effectLayoutParams);
		final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);
		_handler.postDelayed( new Runnable() {
		    public void run() {
		        // エフェクトの非表示
		        parentLayout.removeView(effect);
		    }
		}, 100);
		parentLayout.addView(effect);
	}

	/**
	 * セブンスタークリック時のイベントを制御します。
	 * @param isStartSpSynthAction セブンスターのSP合成開始を行う場合はtrue、行わない場合はfalse
	 */
	private void clickSevenStar(boolean isStartSpSynthAction) {
		// Requires a seven-star score, an unlocked SP, and a head and every face part that are
		// unlocked and bought. If any check fails, it returns without changing anything.
		if (_isShow && _isSevenStar) {
			VerticalSelectSpAdapter adapter = ((VerticalSelectSpAdapter) _spSelector.getViewAdapter());
			SpItem spItem = adapter.getSelectItem(_spSynthIndex);
			if (!spItem.getSpViewDTO().getLockFlg().isLock()) {
				PartsItem item = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
				if (!item.getItemViewDTO().getLockFlg().isLock() && !item.getItemViewDTO().getBuyFlg().isNotBuy()) {
					for (WheelView faceSelector : _faceSelectorList) {
						PartsItem faceItem = ((VerticalSelectPartsAdapter)faceSelector.getViewAdapter()).getSelectItem(faceSelector.getCurrentItem());
						if (faceItem.getItemViewDTO().getLockFlg().isLock() || faceItem.getItemViewDTO().getBuyFlg().isNotBuy()) {
							return;
						}
					}

					if (isStartSpSynthAction) {
						_sevenStarButton.setImageResource(R.drawable.seven_star_land_08);
					}

					SpItem selectedSpItem = adapter.getSelectItem(_spSynthIndex);
					adapter.notifyDataSetChanged();
					ImageView sevenStarPartsSelectButton = (ImageView) findViewById(R.id.btn_parts_select_seven_star);
					sevenStarPartsSelectButton.setImageResource(R.drawable.seven_star_08);
					changeViewMode(false);

					if(isStartSpSynthAction) {
						showCutinStartSpAnimation((Integer.valueOf(selectedSpItem.getSpViewDTO().getId())));
					}
					// The capture refreshes the thumbnail with the completed combination;
					// _isSnapshot stays false, so no preview opens.
					_avatarView.capture();
				}
			}
		}
	}

	/**
	 * カットインSPアクションアニメーションを表示します。
	 * @param spId SPID
	 */
	private void showCutinStartSpAnimation(int spId) {
		ImageView cutinStartSpActionImage = (ImageView) _cutinSpAction.findViewById(R.id.cutin_sp_action_img);
		// The first cut-in image is chosen from the SP id 1 to 7. A tap or the 1500 ms delay then
		// runs closeCutinStartSpActionTask, which reads the SP from _spSynthIndex again.
		switch (spId) {
		case 1:
			cutinStartSpActionImage.setImageResource(R.drawable.sp01cutin_1);
			break;
		case 2:
			cutinStartSpActionImage.setImageResource(R.drawable.sp02cutin_1);
			break;
		case 3:
			cutinStartSpActionImage.setImageResource(R.drawable.sp03cutin_1);
			break;
		case 4:
			cutinStartSpActionImage.setImageResource(R.drawable.sp04cutin_1);
			break;
		case 5:
			cutinStartSpActionImage.setImageResource(R.drawable.sp05cutin_1);
			break;
		case 6:
			cutinStartSpActionImage.setImageResource(R.drawable.sp06cutin_1);
			break;
		case 7 :
			cutinStartSpActionImage.setImageResource(R.drawable.sp07cutin_1);
			break;
		}
		_cutinSpAction.setOnClickListener(onCutinStartSpActionListener);
		_cutinSpAction.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cutin_start_sp_action));
		_handler.postDelayed(closeCutinStartSpActionTask, CLOSE_CUTIN_START_ANIM_SP_ACTION);
	}

	/**
	 * パーツランダムを行います。
	 * @param isAll 全パーツランダム(セブンスターパーツセレクト用)を行う場合true、行わない場合false
	 */
	private void selectRandom(boolean isAll) {
		// Without isAll, each selector picks only among its bought, unlocked parts, and a selector
		// with none keeps its position. With isAll, every selector picks any index of its list,
		// and the face wheels animate.
		if (!isAll) {
			List<String> ids = new ArrayList<String>();
			int i;
			i = 0;
			while (i < _headAdapter.getCount()) {
				PartsItem item = _headAdapter.getItemPosition(i);
				if (item.getItemViewDTO().getBuyFlg().isBuy() && item.getItemViewDTO().getLockFlg().isUnlock()) {
					ids.add(item.getItemViewDTO().getId());
				}
				i++;
			}
			if (ids.size() > 0) {
				String id = ids.get(HokutoUtil.getRandomIndex(ids.size()));
				_headSelector.setSelectItem(_headAdapter.getItemIndex(id));
			}
			for (WheelView faceSelector : _faceSelectorList) {
				VerticalSelectPartsAdapter adapter = ((VerticalSelectPartsAdapter) faceSelector.getViewAdapter());
				ids = new ArrayList<String>();
				i = 0;
				while (i < adapter.getItemsCount()) {
					PartsItem item = adapter.getSelectItem(i);
					if (item.getItemViewDTO().getBuyFlg().isBuy() && item.getItemViewDTO().getLockFlg().isUnlock()) {
						ids.add(item.getItemViewDTO().getId());
					}
					i++;
				}
				if (ids.size() > 0) {
					String id = ids.get(HokutoUtil.getRandomIndex(ids.size()));
					faceSelector.setCurrentItem(adapter.getItemIdIndex(id));
				}
			}
		} else {
			_headSelector.setSelectItem(HokutoUtil.getRandomIndex(_headSelector.getAdapter().getCount()));
			_face1Selector.setCurrentItem(HokutoUtil.getRandomIndex(_face1Selector.getViewAdapter().getItemsCount()), true);
			_face2Selector.setCurrentItem(HokutoUtil.getRandomIndex(_face2Selector.getViewAdapter().getItemsCount()), true);
			_face3Selector.setCurrentItem(HokutoUtil.getRandomIndex(_face3Selector.getViewAdapter().getItemsCount()), true);
			_face4Selector.setCurrentItem(HokutoUtil.getRandomIndex(_face4Selector.getViewAdapter().getItemsCount()), true);
			_face5Selector.setCurrentItem(HokutoUtil.getRandomIndex(_face5Selector.getViewAdapter().getItemsCount()), true);
		}
	}

	/**
	 * パーツに設定されたSP付加マーカーとアンロックマーカーの削除を行います。
	 * @param isSpSet SP付加マーカーの削除を行う場合true、行わない場合false
	 * @param isLockSet アンロックにセットしたマーカーを削除を行う場合true、行わない場合false
	 */
	private void clearPartsSelectMarker(boolean isSpSet, boolean isLockSet) {
		// The two flags choose which markers to clear. Every adapter is notified even when both
		// are false.
		for (int i = 0; i < _headAdapter.getCount(); i++) {
			PartsItem item = _headAdapter.getItemPosition(i);
			if (isSpSet) {
				item.isSpSet(false);
			}
			if (isLockSet) {
				item.isLockSet(false);
			}
		}
		_headAdapter.notifyDataSetChanged();
		for (WheelView wheelView : _faceSelectorList) {
			VerticalSelectPartsAdapter adapter = (VerticalSelectPartsAdapter) wheelView.getViewAdapter();
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				PartsItem item = adapter.getSelectItem(i);
				if (isSpSet) {
					item.isSpSet(false);
				}
				if (isLockSet) {
					item.isLockSet(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * アバタータッチ時の処理です。
	 */
	private void showAvatarBalloon() {
		initAvatarAnimationList();
		// Past the end of the list, Hokuto.animation(11) plays and the index wraps to 0. Example:
		// with two entries, taps play entry 0, entry 1, then 11, then entry 0 again.
		if (_animIndex > _animationList.size() - 1) {
			Hokuto.animation(11);
			_animIndex = 0;
		} else {
			if (_animIndex < 0) {
				_animIndex = 0;
			}
			if (_animationList.size() > 0) {
				// The entry's animation id is parsed to an int. Its left and right speech images,
				// when present, appear 500 ms later and are removed at 2000 ms.
				final AnimationDTO dto = _animationList.get(_animIndex++);
				Hokuto.animation(Integer.valueOf(dto.getAnimationId()));

				List<Serifu> serifus = new ArrayList<Serifu>();
				if (dto.getSerifuLeftImg() != null && !dto.getSerifuLeftImg().equals("")) {
					serifus.add(new Serifu(dto.getSerifuLeftImg(), Gravity.LEFT));
				}
				if (dto.getSerifuRightImg() != null && !dto.getSerifuRightImg().equals("")) {
					serifus.add(new Serifu(dto.getSerifuRightImg(), Gravity.RIGHT));
				}
				for (Serifu serifu : serifus) {
					final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					final ImageView balloon = new ImageView(this);
					balloon.setAdjustViewBounds(true);
					balloon.setImageResource(HokutoUtil.getDrawableResAtName(serifu.getImgName()));
					final FrameLayout parentLayout = (FrameLayout) findViewById(R.id.avatar_layout);

					layoutParams.gravity = Gravity.CENTER_VERTICAL | serifu.getGravity();
					balloon.setLayoutParams(layoutParams);
					_handler.postDelayed( new Runnable() {
					    public void run() {
					        parentLayout.addView(balloon);
					    }
					}, 500);
					_handler.postDelayed( new Runnable() {
					    public void run() {
					        parentLayout.removeView(balloon);
					    }
					}, 2000);
				}
			}
		}
	}

	/**
	 * セリフオブジェクト。
	 */
    private static class Serifu {
        /**
         * Pairs a speech image name with the horizontal gravity where showAvatarBalloon places it.
         */
        private String _imgName;
        private int _gravity;
        public Serifu(String imgName, int gravity) {
            _imgName = imgName;
            _gravity = gravity;
        }
        public String getImgName() {
            return _imgName;
        }
        public int getGravity() {
            return _gravity;
        }
    }

    /**
     * アニメーションリストを作成します。
     */
    private void initAvatarAnimationList() {
    	PartsItem item = _headAdapter.getItemPosition(_headSelector.getCurrentItem());
    	// The list is reloaded only when the head part has changed, and _animIndex is reset to -1
    	// so that showAvatarBalloon starts at entry 0.
    	if (!_partsId.equals(item.getItemViewDTO().getId())) {
	    	_partsId = item.getItemViewDTO().getId();
	    	_animIndex = -1;
	    	Cursor cursor = FindImpl.queryAnimationByPartsId(HokutoDBHelper.singleton(getApplicationContext()), _partsId);
	    	_animationList.clear();
	    	while (cursor.moveToNext()) {
	    		_animationList.add(new AnimationDTO(cursor));
	    	}
	    	cursor.close();
    	}
    }
}
