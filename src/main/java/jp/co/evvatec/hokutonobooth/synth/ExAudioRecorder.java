/*
 * prepare opens the microphone and the output file, start streams PCM bytes from a reader thread,
 * and stop joins that thread and rewrites the header with the byte count the thread added up.
 * _file and _dataSize are shared with the reader thread, and stop touches them only after join
 * returns.
 */
package jp.co.evvatec.hokutonobooth.synth;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 声録音
 * Records the microphone with AudioRecord on its own thread and writes a WAV file: a 44-byte
 * RIFF header and 16-bit mono PCM at 44100 Hz. The sizes in the header are filled in by stop().
 * Call order (as VoiceManager does): getInstance, setOutputFile, prepare, start, stop, reset,
 * release.
 */
public class ExAudioRecorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;
    /**
     * The header is 12 bytes of RIFF/WAVE, a 24-byte fmt chunk and an 8-byte data chunk header, 44
     * bytes in all.
     */
    private static final int HEADER_SIZE = 44;

    private String _filePath;
    private AudioRecord _audioRecord;
    private RandomAccessFile _file;
    private Thread _thread;
    private volatile boolean _isRecording;
    private int _bufferSize;
    private int _dataSize;

    /**
     * インスタンス取得
     * @param compressed 圧縮形式 (未対応: WAVのみ)
     * @return ExAudioRecorder 録音
     */
    public static ExAudioRecorder getInstance(boolean compressed) {
        if (compressed) {
            throw new UnsupportedOperationException("compressed recording is not supported");
        }
        return new ExAudioRecorder();
    }

    /**
     * 出力先 set
     * @param path ファイルパス
     */
    public void setOutputFile(String path) {
        _filePath = path;
    }

    /**
     * 録音準備: マイクを開き、ファイルにヘッダ (サイズ0) を書く
     * @throws IOException ファイルが開けない場合
     */
    public void prepare() throws IOException {
        // The smallest buffer the device accepts for this format sizes both the AudioRecord and
        // each read in start.
        _bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        _audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, _bufferSize);
        _file = new RandomAccessFile(_filePath, "rw");
        // Truncating drops any earlier recording at the same path, so the file holds only this
        // header and the new PCM.
        _file.setLength(0);
        _dataSize = 0;
        // A header with size 0 reserves the first 44 bytes; PCM is appended after it, and stop
        // overwrites it with the real sizes.
        _file.write(header(0));
    }

    /**
     * 録音開始: 読み取りスレッドがPCMをファイルへ追記する
     */
    public void start() {
        _audioRecord.startRecording();
        _isRecording = true;
        final byte[] buffer = new byte[_bufferSize];
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (_isRecording) {
                        // read blocks until data arrives; n may be 0 or a negative error code, and
                        // only positive counts are written.
                        int n = _audioRecord.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            _file.write(buffer, 0, n);
                            // Only the reader thread changes _dataSize while recording; stop reads
                            // it after join, which makes the last value visible.
                            _dataSize += n;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        _thread.start();
    }

    /**
     * 録音停止: スレッドを止め、ヘッダのサイズを書いてファイルを閉じる
     */
    public void stop() {
        _isRecording = false;
        try {
            if (_thread != null) {
                // Waiting for the reader thread means no write is in progress when the header is
                // rewritten at offset 0.
                _thread.join();
                _thread = null;
            }
            _audioRecord.stop();
            if (_file != null) {
                // One second of audio is 44100 × 2 = 88200 bytes, so the header gets a data size
                // of 88200 and a RIFF size of 88236.
                _file.seek(0);
                _file.write(header(_dataSize));
                _file.close();
                _file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初期状態へ戻す: マイクを解放し出力先を忘れる
     */
    public void reset() {
        // The file is not closed here; only stop closes it.
        if (_audioRecord != null) {
            _audioRecord.release();
            _audioRecord = null;
        }
        _filePath = null;
    }

    /**
     * 解放
     */
    public void release() {
        reset();
    }

    /**
     * WAVヘッダ (RIFF, fmt: PCM, data) をリトルエンディアンで作る
     * @param dataSize PCMのバイト数
     */
    private static byte[] header(int dataSize) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the PCM
        // size.
        b.put("RIFF".getBytes()).putInt(HEADER_SIZE - 8 + dataSize).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) CHANNELS);
        // Byte rate is 44100 × 1 × 16 / 8 = 88200, and block align is 1 × 16 / 8 = 2 bytes per
        // sample frame.
        b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * CHANNELS * BITS / 8);
        b.putShort((short) (CHANNELS * BITS / 8)).putShort((short) BITS);
        b.put("data".getBytes()).putInt(dataSize);
        return b.array();
    }
}
