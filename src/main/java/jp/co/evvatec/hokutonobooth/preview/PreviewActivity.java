/*
 * Shows a snapshot held in a temporary directory and offers back, save, mail and share actions on
 * it. onCreate reads the file name from the launching intent, shows that file and wires each
 * button to its listener. Every listener rebuilds the temporary file's path from that name, so the
 * name must be set before any click. Save writes a logo version into the snapshot directory and
 * registers it as media. Mail and share write a logo copy beside the temporary file and pass on
 * its absolute path, and onDestroy deletes both temporary files.
 */
package jp.co.evvatec.hokutonobooth.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;
import jp.co.evvatec.hokutonobooth.util.ShareManager;
import jp.co.evvatec.hokutonobooth.widget.ShareButton;

/**
 * スナップショットのプレビューを表示するアクティビティ
 */
public class PreviewActivity extends Activity {
    /** 共有ボタン */
    ShareButton shareButton = null;

    /**
     * パラメータキー<br>
     * プレビューのスナップショットファイル名の格納に使用する。
     */
    public enum Params {
        /**
         * The intent extra key is this constant's name(), the string "SNAPSHOT_FILE_NAME", which
         * onCreate reads.
         */
        SNAPSHOT_FILE_NAME,
    }

    /** プレビューのスナップショットファイル名 */
    private String _snapshotFileName;

    /** Prefix of the copy with the logo that mail and share send, beside the temporary file. */
    private static final String LOGO_FILE_PREFIX = "logo_";

    /** 「戻る」ボタンが押された時の処理 */
    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing leads to onDestroy, which deletes the temporary snapshot and its logo
            // copy.
            finish();
        }
    };

    /** 「保存」ボタンが押された時の処理 */
    private final View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 一時的にスナップショットファイルを保存した場所からファイルを取得
            File original = new File(
                    Globals.getOutputMediaFile(PreviewActivity.this),
                    _snapshotFileName);

            // 保存先のファイル
            File dest = new File(
                    Globals.getSnapshotFilePath(PreviewActivity.this),
                    _snapshotFileName);

            // Only OutOfMemoryError is caught here; any other exception thrown by the calls in
            // this block propagates out of the click handler.
            try {
                // 保存
                HokutoUtil.addLogo(PreviewActivity.this, original, dest);

                // メディアとして登録
                HokutoUtil.scanFile(PreviewActivity.this, dest);

                // 保存完了メッセージ
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PreviewActivity.this
                );
                AlertDialog aDialog = builder
                        .setTitle(R.string.dlg_snapshot_save_title)
                        .setMessage(String.format(PreviewActivity.this.getString(R.string.dlg_snapshot_save_path), dest.getPath()))
                        .setPositiveButton(
                                R.string.dlg_ok,
                                new DialogInterface.OnClickListener() {
                                    // The handler is empty because the positive button only needs
                                    // to close the dialog.
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }
                        )
                        .create();
                aDialog.show();
            } catch (OutOfMemoryError e ) {
                // Both the temporary source and any partly written destination are deleted, so
                // after this error no temporary file remains for mail or share.
                original.delete();
                dest.delete();
                Toast.makeText(PreviewActivity.this, "メモリ不足のため保存に失敗しました。", Toast.LENGTH_LONG).show();
            }
        }
    };

    /** 「メール」ボタンが押された時の処理 */
    private final View.OnClickListener onMailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ファイル取得
            File original = new File(
                    Globals.getOutputMediaFile(PreviewActivity.this),
                    _snapshotFileName);

            try {
                // メールのパラメータとして使用するファイル画像加工
                // The logo goes on a copy, so the temporary file stays plain for a later action.
                File logoFile = new File(original.getParentFile(), LOGO_FILE_PREFIX + _snapshotFileName);
                // For a snapshot named "a.jpg" the copy is "logo_a.jpg" in the same directory, and
                // repeated clicks write to that same name.
                HokutoUtil.addLogo(PreviewActivity.this, original, logoFile);

                // メールで送信
                ShareManager.postMailPhoto(PreviewActivity.this, logoFile.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                // Only the temporary original is deleted here, and a logo copy that may exist is
                // left for onDestroy to remove.
                original.delete();
                Toast.makeText(PreviewActivity.this, "メモリ不足のため保存に失敗しました。", Toast.LENGTH_LONG).show();
            }
        }
    };

    /** 「共有」ボタンが押された時の処理 */
    private final View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ファイル取得
            File original = new File(
                    Globals.getOutputMediaFile(PreviewActivity.this),
                    _snapshotFileName);

            try {
                // 共有ダイアログの選択先のパラメータとして使用するファイル画像加工
                // The logo goes on a copy, so the temporary file stays plain for a later action.
                File logoFile = new File(original.getParentFile(), LOGO_FILE_PREFIX + _snapshotFileName);
                // Same naming as mail, so mail and share write to one shared logo file name.
                HokutoUtil.addLogo(PreviewActivity.this, original, logoFile);

                // 共有
                shareButton.share(logoFile.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                    // As with mail, only the temporary original is deleted, so later actions find
                    // no source file.
                    original.delete();
                    Toast.makeText(PreviewActivity.this, "メモリ不足のため保存に失敗しました。", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview);

        // 「戻る」ボタンの処理をセットアップ
        ImageView backButton = (ImageView)findViewById(R.id.btn_back);
        backButton.setOnClickListener(onBackClickListener);

        // 「保存」ボタンの処理をセットアップ
        ImageView saveButton = (ImageView)findViewById(R.id.btn_save);
        saveButton.setOnClickListener(onSaveClickListener);

        // 「メール」ボタンの処理をセットアップ（メールアプリが見つからない場合は非表示）
        ImageView mailButton = (ImageView)findViewById(R.id.btn_mail);
        // With no mail app the button is hidden and never gets a listener, so its handler cannot
        // run.
        if (!ShareManager.isInstalledMailApp(this)) {
            mailButton.setVisibility(View.GONE);
        } else {
            mailButton.setOnClickListener(onMailClickListener);
        }

        // 「共有」ボタンの処理をセットアップ
        shareButton = (ShareButton)findViewById(R.id.btn_share);
        shareButton.setOnClickListener(onShareClickListener);

        // パラメータ取得
        Intent intent = getIntent();
        // If the extra is absent this is null, and new File(parent, null) below throws
        // NullPointerException.
        _snapshotFileName = intent.getStringExtra(
                Params.SNAPSHOT_FILE_NAME.name());

        // プレビュー画像取得
        ImageView previewImage = (ImageView)findViewById(R.id.previewImage);
        File snapshotFile = new File(
                Globals.getOutputMediaFile(this),
                _snapshotFileName);
        // The preview shows the plain temporary file, not a logo version.
        previewImage.setImageURI(Uri.fromFile(snapshotFile));
    }

    /**
     * Cleanup rebuilds both paths from _snapshotFileName, the same way the listeners do.
     */
    @Override
    protected void onDestroy() {
        // スナップショットの一時保存ファイルを削除
        File snapshotFile = new File(
                Globals.getOutputMediaFile(this),
                _snapshotFileName);
        // The temporary file and its copy with the logo are removed when the activity ends, so
        // save, mail or share must complete before then.
        snapshotFile.delete();
        // File.delete returns false without throwing when the logo copy was never created, so this
        // is harmless when mail or share was not used.
        new File(Globals.getOutputMediaFile(this), LOGO_FILE_PREFIX + _snapshotFileName).delete();
        // The superclass call comes after the file cleanup.
        super.onDestroy();
    }
}
