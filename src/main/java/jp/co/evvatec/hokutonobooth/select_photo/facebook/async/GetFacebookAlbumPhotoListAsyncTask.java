/*
 * Loads the photos of one album, given as the single execute parameter, and hands them to the
 * listener one at a time on the UI thread. doInBackground builds an FQL query for that album's
 * photos, newest first, and runs it through getPhotoListReader. Its onFinish parses the JSON into
 * an ordered map and publishes each photo in turn. The progress dialog shown in onPreExecute
 * closes at the first photo or at the end. A failed query sets _isError, so onPostExecute shows a
 * toast.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.util.LinkedHashMap;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumPhotoListItem;

public class GetFacebookAlbumPhotoListAsyncTask extends AsyncTask<String, FacebookAlbumPhotoListItem, Void>
{
	public interface OnAsyncTaskListener
	{
		void onPreExecute();
		void onProgressUpdate(FacebookAlbumPhotoListItem object);
		void onPostExecute();
	}

	private Context _context;
	private ProgressDialog _progressDialog;
	private OnAsyncTaskListener _listener;
	/** True when the request or its reading failed; onPostExecute then says so. */
	private boolean _isError;
	
	private LinkedHashMap<String, FacebookAlbumPhotoListItem> _result = new LinkedHashMap<String, FacebookAlbumPhotoListItem>();

	public GetFacebookAlbumPhotoListAsyncTask(Context context, OnAsyncTaskListener listener)
	{
		_context = context;
		_progressDialog = new ProgressDialog(context);
		_listener = listener;
	}

	public AsyncTask<String, FacebookAlbumPhotoListItem, Void> executeTask(String albumId)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				? executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, albumId)
				: execute(albumId);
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
			_progressDialog.setMessage(_context.getString(R.string.wait_message_facebook_album_photo_list));
			_progressDialog.setCancelable(false);
			_progressDialog.show();
		}
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// Only the first parameter is read; executeTask passes exactly one album id.
		getAlbumPhotoList(params[0]);

		return null;
	}

	private void getAlbumPhotoList(String albumId)
	{
		// アルバムの写真一覧を取得するFQL(FacebookQueryLanguage)
		String fql =
			String.format("SELECT pid, src, src_big FROM photo WHERE aid = '%s' ORDER BY created DESC", albumId);

		try
		{
			getPhotoListReader.getData(_context, Globals.FACEBOOK_API_URL, fql);
		}
		catch (Exception e)
		{
			// エラーハンドリング
			e.printStackTrace();
			_isError = true;
		}
	}

	private final FacebookAPIResultReader getPhotoListReader = new FacebookAPIResultReader()
	{
		@Override
		public void onFinish(String jsonData) throws Exception
		{
			// JSONデータから対応するオブジェクトにマッピングした
			LinkedHashMap<String, FacebookAlbumPhotoListItem> photoList = JsonParser.toFacebookAlbumPhotoList(jsonData);
			// The map keeps the order of the JSON array, so photos are published newest first.
			// Cancellation is checked before each photo and stops further publishing.
			for (String key : photoList.keySet())
			{
				if (isCancelled())
				{
					break;
				}
				
				FacebookAlbumPhotoListItem item = photoList.get(key);
				publishProgress(item);
			}
		}
	};

	@Override
	protected void onProgressUpdate(FacebookAlbumPhotoListItem... values)
	{
		if (_listener != null)
		{
			_listener.onProgressUpdate(values[0]);
		}
		
		// The dialog closes at the first photo; the remaining photos arrive without it.
		if (_progressDialog != null)
		{
			_progressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if (_listener != null)
		{
			_listener.onPostExecute();
		}

		if (_progressDialog != null)
		{
			_progressDialog.dismiss();
		}

		// _isError covers both a failed request and an exception thrown while parsing in onFinish,
		// because getData rethrows both to the catch in getAlbumPhotoList.
		if (_isError)
		{
			Toast.makeText(_context, R.string.dlg_facebook_load_error, Toast.LENGTH_LONG).show();
		}
	}
}
