/*
 * Times how long a drag stays more than SWIPE_MARGIN pixels to either side of where the finger
 * went down. Each qualifying move event reports its direction through onRightSwipe or onLeftSwipe
 * and makes sure a timing task is running. The task feeds elapsed milliseconds to onAction and
 * calls onSuccess once _time is reached. Lifting the finger cancels a running task, and AsyncTask
 * then calls onCancel. An AsyncTask runs only once, so _task is replaced by a fresh PENDING
 * instance after use.
 */
package jp.co.evvatec.hokutonobooth.synth.listener;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 *
 * リピートスワイプリスナー
 *
 */
public abstract class OnCountRepeatSwipeListener implements View.OnTouchListener, OnBaseActionListener {

    /**
     * Horizontal distance in view pixels that the finger must exceed from the press point before a
     * move counts as a swipe.
     */
    private static final float SWIPE_MARGIN = 120.0f;
    /**
     * Set only on ACTION_DOWN, so every later move is measured from the press point, not from the
     * previous move.
     */
    private float _lastTouchX;
    private float _currentX;

    /**
     * Milliseconds a swipe must stay past the margin before onSuccess.
     */
    private long _time;
    private RepeatSwipeTask _task = null;

    public void setTime( final int time) {
        _time = time;
    }

    public void reset() {
        // Does nothing before the first swipe; otherwise cancels the current task and leaves a
        // PENDING one ready.
        if ( _task != null) {
            _task.cancelTask();
            _task = new RepeatSwipeTask();
        }
    }

    @Override
    public final boolean onTouch( View view, MotionEvent motionEvent) {
        switch ( motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // タップ時の処理
                _lastTouchX = motionEvent.getX();
                onTap();
                break;
            // Lifting cancels a task that is still timing, which ends in onCancel; a finished task
            // is swapped out without a callback.
            case MotionEvent.ACTION_UP:
                if ( _task == null) {
                    _task = new RepeatSwipeTask();
                } else if ( _task.getStatus() != AsyncTask.Status.PENDING) {
                    _task.cancelTask();
                    _task = new RepeatSwipeTask();
                }
                break;
            // With _lastTouchX at 100, a move to 230 passes 100 < 110 and counts as a right swipe,
            // while 215 fails (100 < 95); because the margin is positive, the two tests never both
            // hold.
            case MotionEvent.ACTION_MOVE:
                _currentX = motionEvent.getX();
                // 右スワイプ
                if ( _lastTouchX < _currentX - SWIPE_MARGIN) {
                    // Runs on every qualifying move event, so onRightSwipe fires repeatedly while
                    // the finger stays past the margin.
                    startTask();
                    onRightSwipe();
                }
                // 左スワイプ
                if ( _lastTouchX > _currentX + SWIPE_MARGIN) {
                    startTask();
                    onLeftSwipe();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    /**
     * A RUNNING task is left alone, so repeated move events do not restart the timer. A finished
     * task is replaced and started anew, so a drag kept past the margin after onSuccess begins
     * another timing round and can succeed again.
     */
    private void startTask() {
        if ( _task == null) {
            _task = new RepeatSwipeTask();
        } else if ( _task.getStatus() == AsyncTask.Status.RUNNING) {
                return;
        } else if ( _task.getStatus() != AsyncTask.Status.PENDING) {
            _task.cancelTask();
            _task = new RepeatSwipeTask();
        }
        // The timer starts at the first move past the margin, not at the press.
        _task.executeTask( System.currentTimeMillis());
    }

    /**
     * タッチ時に呼ばれるメソッド。
     */
    public abstract void onTap();

    /**
     * 右スワイプ時に呼ばれるメソッド。
     */
    public abstract void onRightSwipe();

    /**
     * 左スワイプ時に呼ばれるメソッド。
     */
    public abstract void onLeftSwipe();

    /**
     * スワイプ中に経過時間とともに呼ばれるメソッドです。
     * @param progress
     */
    public abstract void onAction( final long progress);

    /**
     * 成功時に呼ばれるメソッド。
     * スワイプが指定時間続いたときに呼ばれます。
     */
    public abstract void onSuccess();

    /**
     * 失敗時に呼ばれるメソッド。
     * 指定時間に達する前にスワイプが終了したときに呼ばれます。
     */
    public abstract void onCancel();

    /**
     * スワイプ時間を計測するタスク。
     */
    private class RepeatSwipeTask extends AsyncTask<Long, Long, Boolean> {

        private long _swipeStartTime;
        private boolean _isContinue = true;
        private long _nowTime;

        public AsyncTask<Long, Long, Boolean> executeTask( final Long start) {
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queuing behind them.
            return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    ? executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, start)
                    : execute( start);
        }

        @Override
        protected Boolean doInBackground( final Long... times) {
            _swipeStartTime = times[ 0];
            // Busy loop that exits on cancellation or when elapsed milliseconds reach _time; with
            // _time 3000, a swipe held 3000 ms returns normally and one lifted at 2000 ms is
            // cancelled.
            while ( _isContinue) {
                if ( isCancelled()) {
                    break;
                }
                _nowTime = System.currentTimeMillis();

                Log.v( "", String.format( "スワイプ中：%d秒", ( _nowTime - _swipeStartTime)));
                if (( _nowTime - _swipeStartTime) >= _time) {
                    break;
                }
                // Sent only while under _time, once per loop pass.
                publishProgress( _nowTime - _swipeStartTime);
            }
            return true;
        }

        public void cancelTask() {
            cancel( true);
        }

        /**
         * AsyncTask calls this on the UI thread in place of onPostExecute after the task is
         * cancelled.
         */
        @Override
        protected void onCancelled() {
            Log.v( "", "キャンセル");
            OnCountRepeatSwipeListener.this.onCancel();
        }

        @Override
        protected void onProgressUpdate( final Long... progress) {
            OnCountRepeatSwipeListener.this.onAction( progress[0]);
        }

        /**
         * Reached only when the loop ran to _time without being cancelled.
         */
        @Override
        protected void onPostExecute( final Boolean result) {
            OnCountRepeatSwipeListener.this.onSuccess();
        }
    }
}
