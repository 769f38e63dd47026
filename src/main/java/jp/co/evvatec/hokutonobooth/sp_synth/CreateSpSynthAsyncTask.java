/*
 * Runs one synthesis job off the UI thread. The caller fills a Param with a photo URI and a
 * synthesis ID, passes it to executeTask, and receives an integer result through
 * OnAsyncTaskListener. doInBackground keeps the Param in a field and calls createSpSynth, which
 * decodes the photo at reduced size and passes the bitmap and ID to Hokuto.makeover. The
 * listener's onPreExecute runs before the background work and its onPostExecute after it, both on
 * the UI thread, with 0 meaning success.
 */
package jp.co.evvatec.hokutonobooth.sp_synth;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.velvavan.hokuto.Hokuto;

import java.io.File;
import java.io.FileInputStream;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.util.LogUtil;

/**
 * スマートフォン用ホクト合成タスク
 */
public class CreateSpSynthAsyncTask extends AsyncTask<CreateSpSynthAsyncTask.Param, Void, Integer>
{
	/** リスナ */
	private OnAsyncTaskListener _listener;
	/** パラメータ */
	private Param _param;
	/** プログレスダイアログ */
	private ProgressDialog _progressDialog;
	/** コンテキスト */
	private Context _context;

	/** コンストラクタ */
	public CreateSpSynthAsyncTask(Context context, OnAsyncTaskListener listener) {
		super();
		_context = context;
		_progressDialog = new ProgressDialog(context);
		_listener = listener;
	}

	/**
	 * 作成タスク実行
	 * @param param
	 */
	public AsyncTask<Param, Void, Integer> executeTask(Param param) {
		// From Honeycomb on, the shared thread pool lets this task run beside other AsyncTasks
		// instead of waiting on the default serial executor. Older platforms fall back to execute.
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

		// The dialog is only configured here. onPostExecute dismisses it after the listener has
		// run.
		if (_progressDialog != null) {
			_progressDialog.setMessage(_context.getString(R.string.wait_message_sp_synth));
			_progressDialog.setCancelable(false);
		}
	}

	@Override
	protected Integer doInBackground(CreateSpSynthAsyncTask.Param... params) {
		// Only the first Param is read. executeTask always passes exactly one.
		_param = params[0];

		return createSpSynth();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (_listener != null) {
			_listener.onPostExecute(result.intValue());
		}

		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
	}

	/**
	 * ホクトメイク実行
	 * @return 処理結果（0以外は失敗）
	 */
	private int createSpSynth() {
		int result = -1;

        Bitmap capturedImage = null;
        try {
        	// The URI's path part is opened as a local file path, so only file-style URIs resolve
        	// to the photo.
        	FileInputStream streamIn = new FileInputStream(new File(_param.getUri().getPath()));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This shrinks each side about tenfold. The decoder may round the factor down to a
			// power of two: with 8, a 4000x3000 photo decodes to 500x375.
			options.inSampleSize = 10;
			capturedImage = BitmapFactory.decodeStream(streamIn, null, options);
			streamIn.close();
	        // The javadoc treats any non-zero value as failure. It is logged but still returned
	        // unchanged.
	        result = Hokuto.makeover(capturedImage, _param.getSynthId());
	        if (result != 0) {
				LogUtil.d("", "作成失敗");
	        }

	        // The decoded bitmap is released right after makeover. If decoding yielded null, this
	        // throws and the catch below turns the result into -1.
	        capturedImage.recycle();
        } catch(Exception e) {
            // Any exception, such as a missing photo file, is printed and reported to the listener
            // as -1.
            e.printStackTrace();
            result = -1;
        }

		return result;
	}

	/**
	 * リスナ
	 * <p>非同期処理の前後での処理を外部に委ねるためのリスナ。</p>
	 */
	public interface OnAsyncTaskListener {
		/**
		 * 非同期処理前<br>
		 * <p>プログレスダイアログの表示など、非同期処理前に行う処理を想定。</p>
		 */
		public void onPreExecute();

		/**
		 * 非同期処理後<br>
		 * <p>画面の更新など、非同期処理後に行う処理を想定。</p>
		 * @param result 処理結果
		 */
		public void onPostExecute(int result);
	}

	/**
	 * パラメータ
	 */
	public class Param {
		/** 写真のURI */
        private Uri _uri;
        /** 合成ID */
        private int _synthId;

		/**
		 * 写真のURIを設定
		 * @param value
		 */
		public void setUri(Uri value) {
			// Param is a non-static inner class, so callers create it through a task instance, as
			// task.new Param().
			_uri = value;
		}

		/**
		 * 写真のURIを取得
		 * @return URI
		 */
		public Uri getUri() {
			return _uri;
		}

		/**
		 * 合成IDを設定
		 * @param value
		 */
		public void setSynthId(int value) {
			_synthId = value;
		}

		/**
		 * 合成IDを取得
		 * @return 合成ID
		 */
		public int getSynthId() {
			return _synthId;
		}
	}
}
