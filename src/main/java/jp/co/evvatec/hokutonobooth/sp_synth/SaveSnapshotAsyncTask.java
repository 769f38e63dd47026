/*
 * Writes a bitmap to a JPEG file off the UI thread. The Param's temp flag picks the folder: false
 * writes under Globals.getSnapshotFilePath, true under Globals.getOutputMediaFile, both with the
 * Param's file name. Both save methods compress at quality 100, recycle the bitmap on every path,
 * and on OutOfMemoryError show a toast through the Context, which they cast to Activity.
 * doInBackground prints and drops an IOException, so the listener's onPostExecute runs after
 * success and failure alike and receives no result.
 */
package jp.co.evvatec.hokutonobooth.sp_synth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.evvatec.hokutonobooth.Globals;

/**
 * スナップショット保存タスク
 */
public class SaveSnapshotAsyncTask extends AsyncTask<SaveSnapshotAsyncTask.Param, Void, Void>
{
	/** リスナ */
	private OnAsyncTaskListener _listener;
	/** パラメータ */
	private Param _param;
	/** コンテキスト */
	private Context _context;

	/** コンストラクタ */
	public SaveSnapshotAsyncTask(Context context, OnAsyncTaskListener listener) {
		super();
		_context = context;
		_listener = listener;
	}

	/**
	 * 保存タスク実行
	 * @param param
	 */
	public AsyncTask<Param, Void, Void> executeTask(Param param) {
		// From Honeycomb on, saves run on the shared thread pool rather than queueing behind other
		// AsyncTasks on the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
		} else {
			return execute(param);
		}
	}

	/*
	 * AsyncTask
	 */
	@Override
	protected void onPreExecute() {
		if (_listener != null) {
			_listener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(SaveSnapshotAsyncTask.Param... params) {
		// Only the first Param is used. executeTask always supplies exactly one.
		_param = params[0];

		try {
			// isTemp decides the target folder. SpSynthActivity sets it false for a saved snapshot
			// and true for mail and share.
			if (_param.isTemp()) {
				saveTempImage();
			} else {
				saveSynthSnapShot();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// There is always a null result, so callers learn of failure only through the stack trace
		// or the memory toast.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (_listener != null) {
			_listener.onPostExecute();
		}
	}

	/**
	 * スナップショットを保存
	 * @throws IOException
	 */
	private void saveSynthSnapShot() throws IOException {
		Bitmap bitmap = _param.getBitmap();
		FileOutputStream fos = null;
		try {
			// The file name is resolved inside the snapshot folder. FileOutputStream replaces any
			// existing file of that name.
			File snapshotFile = new File(Globals.getSnapshotFilePath(_context), _param.getFileName());
			fos = new FileOutputStream(snapshotFile);
			// Quality 100 is the highest JPEG quality setting, which gives the largest file for a
			// given bitmap.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			// This close is followed by another in finally. Closing an already-closed
			// FileOutputStream has no further effect.
			fos.close();
		} catch (OutOfMemoryError e) {
			((Activity)_context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This catch runs on the background thread, so the toast is posted to the UI
					// thread through the Activity.
					Toast.makeText(_context.getApplicationContext(), "メモリ不足のため保存に失敗しました。", Toast.LENGTH_LONG).show();
				}
			});
			// The error is absorbed here, so onPostExecute still runs normally.
			e.printStackTrace();
		} finally {
			// The bitmap is always recycled, even on error, so the caller must not use it after
			// handing it to this task. The stream is closed on every path.
			bitmap.recycle();
			if (fos != null) fos.close();
		}
	}

	/**
	 * 一時ファイルを保存
	 * @throws IOException
	 */
	private void saveTempImage() throws IOException {
		Bitmap bitmap = _param.getBitmap();
		FileOutputStream fos = null;
		try {
			// The temporary copy goes to the media-output folder. SpSynthActivity reads it for
			// mail and share and deletes it in onDestroy.
			File snapshotFile = new File(Globals.getOutputMediaFile(_context), _param.getFileName());
			fos = new FileOutputStream(snapshotFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (OutOfMemoryError e) {
			((Activity)_context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The toast is built on the UI thread, as in saveSynthSnapShot. Unlike that
					// method, the error is not printed here.
					Toast.makeText(_context.getApplicationContext(), "メモリ不足のため保存に失敗しました。", Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			// The bitmap is recycled and the stream closed whether or not compression succeeded.
			bitmap.recycle();
			if (fos != null) fos.close();
		}
	}

	/**
	 * リスナ
	 * <p>非同期処理の前後での処理を外部に委ねるためのリスナ。</p>
	 */
	public interface OnAsyncTaskListener {
		/**
		 * 非同期処理前<br>
		 * <p>必ずUIスレッドから呼ばれる</p>
		 */
		public void onPreExecute();

		/**
		 * 非同期処理後<br>
		 * <p>必ずUIスレッドから呼ばれる</p>
		 */
		public void onPostExecute();
	}

	/**
	 * パラメータ
	 */
	public class Param {
		/** ファイル名 */
        private String _fileName;
        /** ビットマップ */
        private Bitmap _bitmap;
        /** 一時ファイル保存 */
        private boolean _isTemp;

		/**
		 * ファイル名を設定
		 * @param value
		 */
		public void setFileName(String value) {
			// Param is an inner class, so it is created as task.new Param() from the task that
			// will run it.
			_fileName = value;
		}

		/**
		 * ファイル名を取得
		 * @return ファイル名
		 */
		public String getFileName() {
			return _fileName;
		}

		/**
		 * ビットマップを設定
		 * @param value
		 */
		public void setBitmap(Bitmap value) {
			_bitmap = value;
		}

		/**
		 * ビットマップを取得
		 * @return ビットマップ
		 */
		public Bitmap getBitmap() {
			return _bitmap;
		}

		/**
		 * 一時ファイル保存を設定
		 * @param value
		 */
		public void isTemp(boolean value) {
			// This setter shares the name of the boolean getter below and differs only by its
			// parameter.
			_isTemp = value;
		}

		/**
		 * 一時ファイル保存を取得
		 * @return 一時ファイル保存フラグ
		 */
		public boolean isTemp() {
			return _isTemp;
		}
	}
}
