package jp.co.evvatec.hokutonobooth.select_photo.facebook.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.net.URL;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;

/**
 * Downloads one image URL to the synth photo file path. Failures are only logged; onPostExecute
 * still dismisses the dialog, but calls the listener only after a successful download.
 */
public class SavePhotoAsyncTask extends AsyncTask<String, Void, Void>
{
	public interface OnAsyncTaskListener
	{
		void onPreExecute();
		void onProgressUpdate();
		void onPostExecute();
	}

	private Context _context;
	private ProgressDialog _progressDialog;
	private OnAsyncTaskListener _listener;
	/** True once the image is written to the synth photo file path. */
	private boolean _isSaved;
	
	public SavePhotoAsyncTask(Context context, OnAsyncTaskListener listener)
	{
		_context = context;
		_progressDialog = new ProgressDialog(context);
		_listener = listener;
	}

	public AsyncTask<String, Void, Void> executeTask(String imageUrl)
	{
		// Uses the same executor choice as the list tasks, the thread pool from Honeycomb on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				? executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl)
				: execute(imageUrl);
	}

	@Override
	protected void onPreExecute()
	{
		if (_listener != null)
		{
			_listener.onPreExecute();
		}

		if (_progressDialog != null)
		{
			_progressDialog.setMessage(_context.getString(R.string.wait_message_facebook_album_photo_save));
			_progressDialog.setCancelable(false);
			_progressDialog.show();
		}
	}

	@Override
	protected Void doInBackground(String... params)
	{
		try
		{
			String from = params[0];
			String to = Globals.getSynthPhotoFilePath(_context, "").getPath();

			// A malformed URL string throws here and is caught below, the same way a download
			// error is.
			_isSaved = HokutoUtil.downloadFile(new URL(from), to);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if (_listener != null && _isSaved)
		{
			_listener.onPostExecute();
		}

		if (_progressDialog != null)
		{
			_progressDialog.dismiss();
		}
	}
}
