/*
 * Records a voice clip to a file tied to the save ID and plays it back, notifying Hokuto when
 * speech starts and stops. Recording and playback do not overlap: recordStart stops playback
 * first, and play stops recording first. play works as a toggle, stopping a running playback or
 * creating a new player for the saved file. The player is kept after stopping for stop and isPlay
 * to use, and is released only when play replaces it.
 */
package jp.co.evvatec.hokutonobooth.synth;

import android.content.Context;
import android.media.MediaPlayer;

import com.velvavan.hokuto.Hokuto;

import java.io.File;

import jp.co.evvatec.hokutonobooth.Globals;

/**
 * 声再生
 *
 */
public class VoiceManager {

    /**
     * Context
     */
    private Context _context;

    /**
     * セーブID
     */
    private String _saveId;

    /**
     * リスナー
     */
    private MediaPlayer.OnCompletionListener _listener;

    /**
     * プレイヤー
     */
    private MediaPlayer _player;

    /**
     * コンストラクタ
     * @param context Context
     * @param saveId セーブID
     */
    public VoiceManager(Context context, String saveId) {
        _context = context;
        _saveId = saveId;
    }

    /**
     * リスナー set
     * @param listener リスナー
     * @return void なし
     */
    public void setListener(MediaPlayer.OnCompletionListener listener) {
        _listener = listener;
    }

    /**
     * 録音開始
     * @return void なし
     */
    public void recordStart() {
        // Stops any playback so that playing and recording do not run at once.
        stop();

        // 声録音:
        _recorder = ExAudioRecorder.getInstance(false);

        // 録音先の音声ファイルパス:
        String filePath = Globals.getVoiceFilePath(_context, _saveId).getPath();
        // This is the same per-save path that play reads, so playback uses what was recorded here.
        _recorder.setOutputFile(filePath);

        try {
            _recorder.prepare();
            _recorder.start();

            // Set only after start succeeds; on an exception the flag keeps its earlier value and
            // the error is only printed.
            _isRecording = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 録音停止
     * @return void なし
     */
    public void recordStop() {
        // With no recorder this only clears the flag, which lets play call it every time.
        if (_recorder != null) {
            _recorder.stop();
            _recorder.reset();
            _recorder.release();
            _recorder = null;
        }

        _isRecording = false;
    }

    /**
     * 録音中確認
     * @return boolean 判定結果
     */
    public boolean isRecording() {
        return _isRecording;
    }

    /**
     * 再生
     * @return boolean 判定結果
     */
    public boolean play() {
        // 録音終了:
        recordStop();

        // A call during playback stops it and returns false instead of starting again.
        if (isPlay()) {
            // 停止:
            stop();

        } else {
            // The earlier player, ended or never started, is released before it is replaced.
            if (_player != null) {
                _player.release();
            }
            _player = new MediaPlayer();
            // The listener is attached to each new player, so setListener must be called before
            // play for it to take effect.
            _player.setOnCompletionListener(_listener);

            try {
                File voiceFile = new File(Globals.getVoiceFilePath(_context, _saveId).getPath());

                // Without a saved clip nothing starts and false is returned, though the new player
                // is kept in _player.
                if (voiceFile.exists()) {
                    _player.setDataSource(voiceFile.getPath());
                    _player.prepare();
                    _player.start();
                    // 発話開始通知:
                    Hokuto.speakStart(voiceFile.getPath());
                    // true only when playback actually started.
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 停止
     */
    public void stop() {
        if (isPlay()) {
            _player.stop();
            // 発話停止通知:
            Hokuto.speakStop();
            try {
                // A stopped MediaPlayer must be prepared again before start can be called; this
                // leaves _player ready.
                _player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 再生中確認
     * @return boolean 判定結果
     */
    public boolean isPlay() {
        File voiceFile = new File(Globals.getVoiceFilePath(_context, _saveId).getPath());
        // Playback counts only while the voice file still exists, so after the file is deleted,
        // stop does nothing.
        return (_player != null) && _player.isPlaying() && voiceFile.exists();
    }

    /**
     * 録音
     */
    private ExAudioRecorder _recorder;

    /**
     * 録音中
     */
    private boolean _isRecording;
}
