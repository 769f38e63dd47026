/*
 * Loads the current user's Facebook albums (owner = me()) in the background and hands each album
 * to the listener once its newest photo is known. doInBackground runs one FQL query for the album
 * list through getAlbumListReader. Its onFinish stores the parsed albums in _result and then runs
 * one photo query per album through getAlbumImageReader. That reader copies the photo's URLs onto
 * the stored album and publishes it, so the listener receives albums one at a time on the UI
 * thread. Both readers run on the background thread and share _result.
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
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumListItem;

public class GetFacebookAlbumListAsyncTask extends AsyncTask<Void, FacebookAlbumListItem, Void>
{
	public interface OnAsyncTaskListener
	{
		void onPreExecute();
		void onProgressUpdate(FacebookAlbumListItem object);
		void onPostExecute();
	}

	private Context _context;
	private ProgressDialog _progressDialog;
	private OnAsyncTaskListener _listener;
	/** True when the album list request or its reading failed; onPostExecute then says so. */
	private boolean _isError;
	
	/**
	 * Maps album id to item, in the order the album query returned them. getAlbumListReader fills
	 * it on the background thread, and getAlbumImageReader reads it to attach photo URLs.
	 */
	private LinkedHashMap<String, FacebookAlbumListItem> _result = new LinkedHashMap<String, FacebookAlbumListItem>();

	public GetFacebookAlbumListAsyncTask(Context context, OnAsyncTaskListener listener)
	{
		_context = context;
		_progressDialog = new ProgressDialog(context);
		_listener = listener;
	}

	/**
	 * From Honeycomb on, this runs on the thread pool executor, so it can run alongside other
	 * AsyncTasks; older versions use plain execute().
	 */
	public AsyncTask<Void, FacebookAlbumListItem, Void> executeTask()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				? executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
				: execute();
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
			_progressDialog.setMessage(_context.getString(R.string.wait_message_facebook_album_list));
			_progressDialog.setCancelable(false);
			_progressDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		getAlbumList();

		return null;
	}

	private void getAlbumList()
	{
		// アルバムの一覧を取得するFQL(FacebookQueryLanguage)
		String fql = "SELECT aid, name FROM album WHERE owner= me()";

		try
		{
			// APIの結果をアルバムリストとして読み取る
			getAlbumListReader.getData(_context, Globals.FACEBOOK_API_URL, fql);
		}
		catch (Exception e)
		{
			// エラーハンドリング
			e.printStackTrace();
			// Only a failure of the album list request, or of parsing it, lands here. Failures of
			// the per-album photo queries are caught in getAlbumFirstImage and leave this flag
			// false.
			_isError = true;
		}
	}

	private final FacebookAPIResultReader getAlbumListReader = new FacebookAPIResultReader()
	{
		@Override
		public void onFinish(String jsonData) throws Exception
		{
			// JSONデータから対応するオブジェクトにマッピングする
			_result = JsonParser.toFacebookAlbumList(jsonData);

			// Cancellation is checked before each album, so a cancelled task issues no further
			// photo queries.
			for (String key : _result.keySet())
			{
				if (isCancelled())
				{
					break;
				}
				
				// 取得したアルバムごとに最新の画像を取得する
				getAlbumFirstImage(key);
			}
		}
	};

	/**
	 * LIMIT 0, 1 asks for at most the single newest photo of the album.
	 */
	private void getAlbumFirstImage(String albumId)
	{
		// アルバムごとに最新の画像を取得するFQL(FacebookQueryLanguage)
		String fql =
			String.format("SELECT aid, src, src_big FROM photo WHERE aid = '%s' ORDER BY created DESC LIMIT 0, 1", albumId);

		// A failed photo query is only logged. That album is then never published to the listener,
		// because publishing happens only in getAlbumImageReader.onFinish.
		try
		{
			getAlbumImageReader.getData(_context, Globals.FACEBOOK_API_URL, fql);
		}
		catch (Exception e)
		{
			// エラーハンドリング
			e.printStackTrace();
		}
	}

	private final FacebookAPIResultReader getAlbumImageReader = new FacebookAPIResultReader()
	{
		@Override
		public void onFinish(String jsonData) throws Exception
		{
			FacebookAlbumListItem item = JsonParser.toFacebookAlbumImage(jsonData);
			// The photo row's aid is the key of the album in _result. Only src and src_big are
			// copied onto the stored album, so it keeps the name from the album query.
			FacebookAlbumListItem result = _result.get(item.getId());
			result.setThumbnailUrl(item.getThumbnailUrl());
			result.setUrl(item.getUrl());
			publishProgress(result);
		}
	};

	@Override
	protected void onProgressUpdate(FacebookAlbumListItem... values)
	{
		if (_listener != null)
		{
			_listener.onProgressUpdate(values[0]);
		}
		
		// The dialog closes when the first album arrives, so the remaining photo queries run
		// without it; later dismiss calls here and in onPostExecute repeat the close.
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

		// This is set only in getAlbumList; the listener's onPostExecute has already been called
		// by this point.
		if (_isError)
		{
			Toast.makeText(_context, R.string.dlg_facebook_load_error, Toast.LENGTH_LONG).show();
		}
	}
}
