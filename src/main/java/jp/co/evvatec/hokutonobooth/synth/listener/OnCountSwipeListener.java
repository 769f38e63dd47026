/*
 * Counts finished horizontal swipes on a view and reports success once a set number is reached.
 * Each gesture is judged when the finger lifts or the gesture is cancelled, by comparing the end X
 * with the press X against SWIPE_MARGIN, while onMove receives every X in between. A qualifying
 * swipe increments _swipeCount and goes to onEvent. onEvent either fires a direction callback or,
 * on the swipe that reaches _count, fires onSuccess and starts counting over.
 */
package jp.co.evvatec.hokutonobooth.synth.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 *
 * SwipeリスナーのBase
 *
 */
public abstract class OnCountSwipeListener implements View.OnTouchListener, OnBaseActionListener {

    private static final float SWIPE_MARGIN = 120.0f;
    private long _count;
    private float _lastTouchX;
    private float _currentX;
    private long _swipeCount = 0;

    public void setCount( final int count) {
        _count = count;
    }

    @Override
    public void reset() {
        // Only clears the tally; _count and the press position are kept.
        _swipeCount = 0;
    }

    @Override
    public final boolean onTouch( View view, MotionEvent motionEvent) {
        switch ( motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // タップ時の処理
                _lastTouchX = motionEvent.getX();
                onTap();
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is scored like a lift, using the X of the cancel event.
            case MotionEvent.ACTION_CANCEL:
                _currentX = motionEvent.getX();
                // 右スワイプ
                if ( _lastTouchX < _currentX - SWIPE_MARGIN) {
                    _swipeCount++;
                    onEvent( Swipe.RIGHT);
                }
                // 左スワイプ
                if ( _lastTouchX > _currentX + SWIPE_MARGIN) {
                    _swipeCount++;
                    onEvent( Swipe.LEFT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // ずっとこれが呼ばれる
                onMove( motionEvent.getX());
                break;
        }
        return true;
    }

    /**
     * With setCount(3), swipes one and two call a direction callback, and the third calls
     * onSuccess instead and zeroes the count; a count of 0 makes the first swipe succeed.
     */
    private void onEvent( final Swipe swipe) {
        if ( _count <= _swipeCount) {
            // 必要回数に達した
            _swipeCount = 0;
            onSuccess();
        } else if ( swipe == Swipe.LEFT) {
            onLeftSwipe();
        } else {
            onRightSwipe();
        }
    }

    /**
     * タッチ時に呼ばれるメソッド。
     */
    public abstract void onTap();

    /**
     * スライドした時に呼ばれるメソッド。
     */
    public abstract void onMove( final float moveX);

    /**
     * 右スワイプ時に呼ばれるメソッド。
     */
    public abstract void onRightSwipe();

    /**
     * 左スワイプ時に呼ばれるメソッド。
     */
    public abstract void onLeftSwipe();

    /**
     * 成功時に呼ばれるメソッド。
     * スワイプが必要回数に達したときに呼ばれます。
     */
    public abstract void onSuccess();

    /**
     * スワイプ状態を表す列挙型。
     */
    public enum Swipe {
        LEFT,
        RIGHT
    }
}
