/*
 * Counts presses on a view: each ACTION_DOWN increments _tapCount and reports the touch point to
 * onAction until the count reaches _count, then to onSuccess(x, y).
 */
package jp.co.evvatec.hokutonobooth.synth.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 *
 * タップ処理リスナーBase
 *
 */
public abstract class OnCountTapListener implements View.OnTouchListener, OnBaseActionListener {

    private int _tapCount;
    private int _count;

    public void setCount( final int count) {
        _count = count;
    }

    public int getTapCount() {
        return _tapCount;
    }

    @Override
    public void reset() {
        _tapCount = 0;
    }

    @Override
    public final boolean onTouch( View view, MotionEvent motionEvent) {
        switch ( motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _tapCount++;
                // With setCount(3), presses one and two go to onAction and the third goes to
                // onSuccess; nothing here resets _tapCount, so later presses keep reaching
                // onSuccess until reset().
                if ( _tapCount < _count) {
                    onAction( motionEvent.getX(), motionEvent.getY());
                } else {
                    onSuccess( motionEvent.getX(), motionEvent.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returning false leaves each event to the view's own handling.
        return false;
    }

    /**
     * 処理
     */
    public abstract void onAction( final float x, final float y);

    /**
     * This no-argument form is empty; onTouch calls only the overload that takes the touch point.
     */
    @Override
    public void onSuccess() {

    }

    /**
     * 成功時の処理
     */
    public abstract void onSuccess( final float x, final float y);

}
