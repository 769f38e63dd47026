package jp.co.evvatec.hokutonobooth.synth.listener;

/**
 *
 * 追加のアクションが必要なイベント系リスナーの口
 *
 */
public interface OnBaseActionListener {
    /**
     * 成功時の処理
     */
    void onSuccess();

    /**
     * リセット
     */
    void reset();
}
