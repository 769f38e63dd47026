/*
 * Builds an avatar off the UI thread from a saved photo. executeTask stores the Param and starts
 * the task, and onPreExecute tells the listener which progress display to show. doInBackground
 * reads, downsamples and rotates the photo and hands it to Hokuto.createAvatar. onPostExecute
 * passes the integer result back to the listener. A result of 0 is treated as success; any other
 * value, including -1 for a caught exception, means the avatar was not made.
 */
package jp.co.evvatec.hokutonobooth.synth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.velvavan.hokuto.Hokuto;

import java.io.File;
import java.io.FileInputStream;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;
import jp.co.evvatec.hokutonobooth.util.LogUtil;

/**
 * アバター作成処理
 *
 */
public class CreateAvatarAsyncTask extends AsyncTask<CreateAvatarAsyncTask.Param, Void, Integer> {

    private Context _context;

    private OnAsyncTaskListener _listener;

    /**
     * Set only by executeTask. onPreExecute reads it, so the task must be started through
     * executeTask rather than execute, or _param is null there.
     */
    private Param _param;

    /**
     * リスナー
     */
    public static interface OnAsyncTaskListener {
        /**
         * 処理前
         * @param mode 0:ローディング表示, 1:フルスクリーン表示
         */
        void onPreExecute(int mode);

        /**
         * 処理後
         * @param result 処理結果
         * @return void なし
         */
        void onPostExecute(int result);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param listener リスナー
     */
    public CreateAvatarAsyncTask(Context context, OnAsyncTaskListener listener) {
        super();

        _context = context;
        _listener = listener;
    }

    /**
     * 非同期処理実行
     * @param param パラメータ
     * @return AsyncTask 自クラス
     */
    public AsyncTask<Param, Void, Integer> executeTask(Param param) {
        // Stored before starting because onPreExecute takes no arguments and runs before
        // doInBackground receives params.
        _param = param;

        // From HONEYCOMB on, plain execute runs tasks one at a time on a serial executor; the
        // thread pool lets this task run alongside other AsyncTasks.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param)
                : execute(param);
    }

    @Override
    protected void onPreExecute() {
        // With no listener the task still runs, but no progress display is requested and no result
        // is delivered.
        if (_listener != null) {
            // A true isLoading selects the loading display; false selects the synth display.
            if (_param.isLoading()) {
                _listener.onPreExecute(SynthActivity.CREATE_AVATAR_DIALOG_LOADING);

            } else {
                _listener.onPreExecute(SynthActivity.CREATE_AVATAR_DIALOG_SYNTH);
            }
        }
    }

    @Override
    protected Integer doInBackground(CreateAvatarAsyncTask.Param... params) {
        // The params argument is not read; the Param stored by executeTask is used instead.
        return createAvatar();
    }

    /**
     * Uriチェック
     * @param saveUri 保存URI
     * @return Uri 実Uri
     */
    private Uri checkUri(Uri saveUri) {
        // Only the path part of the URI is used, so a file-scheme URI is expected.
        File saveFile = new File(saveUri.getPath());

        // URIに対応する写真画像ファイルが存在しない場合:
        if (!saveFile.exists()) {
            // 写真保存用バッファファイル:
            File photoFile = new File(
                    Globals.getSynthPhotoFilePath(_context, "").getPath());

            // 写真保存用バッファファイルをURIの場所へ移動する:
            photoFile.renameTo(new File(saveUri.getPath()));
        }

        // Returns the URI unchanged; the only effect is the possible move of the buffer file onto
        // that path.
        return saveUri;
    }

    /**
     * アバター作成
     * @return int 処理結果
     */
    private int createAvatar() {
        // Uriチェック
        Uri saveUri = checkUri(_param.getUri());

        int result = 0;
        FileInputStream fis = null;
        Bitmap bitmap = null;
        Bitmap avatarBitmap = null;

        try {
            // ファイルから画像読み込み:
            fis = new FileInputStream(new File(saveUri.getPath()));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves both sides, so a 4000x3000 photo decodes as 2000x1500, a
            // quarter of the pixels.
            options.inSampleSize = 2;
            // If decoding fails, bitmap is null and the getWidth call below throws, which the
            // catch turns into -1.
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            // 回転角を取得
            int degree = HokutoUtil.getRotateDegree(saveUri.getPath());

            // アバター作成:
            Matrix mat = new Matrix();
            // With a degree of 90, a 2000x1500 bitmap becomes 1500x2000; the filter flag in
            // createBitmap smooths the rotated pixels.
            mat.postRotate(degree);
            avatarBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), mat, true);
            result = Hokuto.createAvatar(avatarBitmap);

            if (result != 0) {
                LogUtil.d("", "作成失敗");
            }

            // Both bitmaps are recycled only after createAvatar has returned.
            bitmap.recycle();
            avatarBitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception from opening, decoding, rotating or creating the avatar is reported as
            // -1.
            result = -1;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (_listener != null) {
            // Runs on the UI thread; the boxed result is unboxed into the int callback.
            _listener.onPostExecute(result);
        }
    }

    /**
     * パラメータクラス
     */
    public class Param {

        /**
         * ローディング表示
         */
        private boolean _isLoading;

        /**
         * URI
         */
        private Uri _uri;

        /**
         * set:URI
         * @param value URI
         * @return void なし
         */
        public void setUri(Uri value) {
            _uri = value;
        }

        /**
         * get:URI
         * @return Uri URI
         */
        public Uri getUri() {
            return _uri;
        }

        /**
         * set:ローディング表示
         * @return void なし
         */
        public void isLoading(boolean value) {
            // This setter shares the name isLoading with the getter and differs only by its
            // parameter.
            _isLoading = value;
        }

        /**
         * get:ローディング表示
         * @return boolean ローディング表示
         */
        public boolean isLoading() {
            return _isLoading;
        }
    }
}
