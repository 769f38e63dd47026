/*
 * Turns a press-and-hold on a view into timed callbacks. A press starts a background task that
 * measures elapsed milliseconds and passes each reading to onAction. The task calls onSuccess once
 * the hold reaches _time. Releasing before then cancels the running task, and AsyncTask then calls
 * onCancel instead. An AsyncTask can be executed only once, so _task is swapped for a fresh
 * PENDING instance whenever it has run, leaving an unused task for the next press.
 */
package jp.co.evvatec.hokutonobooth.synth.listener;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 *
 * 長押しリスナー
 *
 */
public abstract class OnCountLongTapListener implements View.OnTouchListener, OnBaseActionListener {

    /**
     * Hold length in milliseconds, compared with elapsed wall-clock time; left at 0, the first
     * loop pass already meets it, so a press succeeds at once.
     */
    private long _time;
    /**
     * Null until the first touch; afterwards it holds either the task in flight or a fresh
     * unstarted one.
     */
    private LongTapTask _task = null;

    /**
     *
     * 時間を指定
     *
     */
    public void setTime( final int time) {
        _time = time;
    }

    public void reset() {
        // Does nothing before the first touch; otherwise cancels the current task (a finished one
        // is unaffected) and leaves a new PENDING task ready.
        if ( _task != null) {
            _task.cancelTask();
            _task = new LongTapTask();
        }
    }

    @Override
    public final boolean onTouch( View view, MotionEvent motionEvent) {
        switch ( motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // PENDING means the task has never run and can be started; any other status means
                // it ran or is running, so it is cancelled and replaced.
                if ( _task == null) {
                    _task = new LongTapTask();
                } else if ( _task.getStatus() != AsyncTask.Status.PENDING) {
                    _task.cancelTask();
                    _task = new LongTapTask();
                }
                // The press time is stamped here on the UI thread, and the background loop
                // measures from this value.
                _task.executeTask( System.currentTimeMillis());
                break;
            // Releasing cancels a task that is still timing, which leads to onCancel; if it
            // already finished, onSuccess has fired and cancel has no effect.
            case MotionEvent.ACTION_UP:
                if ( _task == null) {
                    _task = new LongTapTask();
                } else if ( _task.getStatus() != AsyncTask.Status.PENDING) {
                    _task.cancelTask();
                    _task = new LongTapTask();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the later UP events of the gesture
        // coming to this listener.
        return true;
    }

    /**
     * ロングタップ開始時に呼ばれるメソッドです。
     */
    public abstract void onStart();

    /**
     * ロングタップ中毎に呼ばれるメソッドです。
     * @param progress
     */
    public abstract void onAction( final long progress);

    /**
     * 成功時に呼ばれるメソッド。
     * ロングタップに成功したときに呼ばれます。
     */
    public abstract void onSuccess();

    /**
     * 失敗時に呼ばれるメソッド。
     * ロングタップに失敗したときに呼ばれます。
     */
    public abstract void onCancel();

    private class LongTapTask extends AsyncTask<Long, Long, Boolean> {

        private long _tapStartTime;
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
        protected void onPreExecute() {
            // Runs on the UI thread right after executeTask, before the timing loop starts.
            OnCountLongTapListener.this.onStart();
        }

        @Override
        protected Boolean doInBackground( final Long... times) {

            _tapStartTime = times[ 0];

            // Busy loop with no sleep that exits on cancellation or when elapsed time reaches
            // _time; with _time 2000, a hold released at 1500 ms is cancelled and one held to 2000
            // ms returns normally.
            while ( _isContinue) {
                if ( isCancelled()) {
                    break;
                }
                _nowTime = System.currentTimeMillis();

                Log.v( "", String.format( "ロングタップ中：%d秒", ( _nowTime - _tapStartTime)));
                if (( _nowTime - _tapStartTime) >= _time) {
                    break;
                }
                // Sent only while still under _time, once per loop pass, so onAction sees values
                // from 0 up to just below _time.
                publishProgress( _nowTime - _tapStartTime);
            }
            return true;
        }

        public void cancelTask() {
            // Passing true interrupts the worker thread; the loop also polls isCancelled on every
            // pass.
            cancel( true);
        }

        @Override
        protected void onCancelled() {
            Log.v( "", "キャンセル");
            OnCountLongTapListener.this.onCancel();
        }

        @Override
        protected void onProgressUpdate( final Long... progress) {
            OnCountLongTapListener.this.onAction( progress[0]);
        }

        /**
         * Reached only when the loop ended without cancellation, that is, when the hold lasted
         * _time.
         */
        @Override
        protected void onPostExecute( final Boolean result) {
            OnCountLongTapListener.this.onSuccess();
        }
    }
}
