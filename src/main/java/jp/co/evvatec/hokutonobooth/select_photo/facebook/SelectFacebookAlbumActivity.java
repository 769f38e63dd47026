/*
 * Signs in to Facebook with the user_photos read permission, lists the user's albums, then the
 * photos of the album the user taps. A tapped photo is saved, and SynthActivity is then started.
 * The two lists sit on two ViewFlipper pages. Back moves from the photo page to the album page and
 * finishes from the album page. The session status callback starts the album load once the session
 * is open. Each async task pushes items one at a time through onProgressUpdate into its adapter.
 * The list tasks are kept in fields so they can be cancelled before being replaced and again in
 * onDestroy.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.async.GetFacebookAlbumListAsyncTask;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.async.GetFacebookAlbumPhotoListAsyncTask;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.async.SavePhotoAsyncTask;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumListAdapter;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumListItem;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumPhotoListAdapter;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumPhotoListItem;
import jp.co.evvatec.hokutonobooth.synth.SynthActivity;

public class SelectFacebookAlbumActivity extends Activity {
	/**
	 * コンポーネント
	 */
	// private
	private static final List<String> PERMISSION_LIST = Arrays.asList("user_photos");
	/**
	 * One callback instance is used for the open requests and for onStart/onStop, so the same
	 * object that was added is the one removed.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Kept so a new album load can cancel the previous one, and so onDestroy can cancel an
	 * outstanding load.
	 */
	private GetFacebookAlbumListAsyncTask _albumListAsyncTask;
	private GetFacebookAlbumPhotoListAsyncTask _albumPhotoListAsyncTask;
	private FacebookAlbumListAdapter _albumListAdapter;
	private FacebookAlbumPhotoListAdapter _albumPhotoListAdapter;
		
	/**
	 * コンポーネント
	 */
	// private
	private static final int LIST_PAGER_ALBUM_LIST = 0;
	/**
	 * These are child positions in the ViewFlipper. onCreate reads the same pages with
	 * getChildAt, so the layout order must match.
	 */
	private static final int LIST_PAGER_ALBUM_PHOTO_LIST = 1;
	
	// private
	private ViewFlipper _listPager;
	
	
	/**
	 * 本クラスのActivityライフサイクル
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// Set after requestWindowFeature, which Android requires to come before the content view.
    	setContentView(R.layout.activity_select_facebook_album);

		// facebookセッションチェック
		Session session = Session.getActiveSession();
		// Reuses an already active session. Otherwise it restores one from the saved state, and
		// failing that creates a new one on the application context so it is not tied to this
		// Activity.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this,
						null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(getApplicationContext());
			}
			Session.setActiveSession(session);			
			// A session created with a cached token is opened for read right away with the photo
			// permission.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				Session.OpenRequest openRequest = new Session.OpenRequest(this);
				openRequest.setPermissions(PERMISSION_LIST);
				session.openForRead(openRequest.setCallback(statusCallback));
			}
		}
		// An already opened or closed session goes through openActiveSession with the login UI
		// allowed. Any other state opens for read with user_photos.
		if (session.isOpened() || session.isClosed()) {
			Session.openActiveSession(this, true, statusCallback);
		} else {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			openRequest.setPermissions(PERMISSION_LIST);
			session.openForRead(openRequest.setCallback(statusCallback));
		}
		
		final ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onBackClickListener);			
		
		_listPager = (ViewFlipper)findViewById(R.id.flipper_list_page);
		
		// アルバムリスト 
		final View albumListPage = _listPager.getChildAt(LIST_PAGER_ALBUM_LIST);
		final ListView listAlbumList = (ListView)albumListPage.findViewById(R.id.album_list);
		// Each adapter is given its own list view along with being set as that view's adapter.
		_albumListAdapter = new FacebookAlbumListAdapter(listAlbumList);
		listAlbumList.setAdapter(_albumListAdapter);
		listAlbumList.setOnItemClickListener(onAlbumListItemClickListener);
		
		// アルバムフォトリスト 
		final View albumPhotoListPage = _listPager.getChildAt(LIST_PAGER_ALBUM_PHOTO_LIST);
		final GridView listAlbumPhotoList = (GridView)albumPhotoListPage.findViewById(R.id.album_photo_list);
		_albumPhotoListAdapter = new FacebookAlbumPhotoListAdapter(listAlbumPhotoList);
		listAlbumPhotoList.setAdapter(_albumPhotoListAdapter);
		listAlbumPhotoList.setOnItemClickListener(onAlbumPhotoListItemClickListener);
	}
	@Override
	public void onStart() {
	    super.onStart();
	    // The callback is attached only while the activity is visible. onCreate has set an active
	    // session, so getActiveSession is not null here.
	    Session.getActiveSession().addCallback(statusCallback);
	}	
	@Override
	public void onStop() {
	    super.onStop();
	    Session.getActiveSession().removeCallback(statusCallback);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    }
    @Override
    protected void onDestroy() {
    	// The tasks are cancelled before the adapters are nulled. The progress listeners check for
    	// a null adapter, so items that arrive late are dropped.
    	if (_albumListAsyncTask != null) {
    		_albumListAsyncTask.cancel(true);
    	}
    	if (_albumPhotoListAsyncTask != null) {
    		_albumPhotoListAsyncTask.cancel(true);
    	}
    	_albumListAdapter.clear();
    	_albumListAdapter = null;
    	_albumPhotoListAdapter.clear();
    	_albumPhotoListAdapter = null;

    	super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result lets the Facebook session finish the login flow, which then
        // reports through statusCallback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }		
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// The back key is routed to backEvent and returns false without reaching super, so the
		// default finish does not run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backEvent();
		}else{
			ret = super.onKeyUp(keyCode, event);
		}
		
		return ret;
	}
	
	
	/**
	 * private関数
	 */
	// Back
	private void backEvent() {
		// From the album list the activity finishes. From the photo page it only flips back, and
		// the album list is kept as loaded.
		if (_listPager.getDisplayedChild() == LIST_PAGER_ALBUM_LIST) {
			finish();
		}else{
			_listPager.setDisplayedChild(LIST_PAGER_ALBUM_LIST);
		}
	}
	
		
	/**
	 * イベント
	 */
	// View.OnClickListener
	private final View.OnClickListener onBackClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			backEvent();
		}
	};
	// AdapterView.OnItemClickListener アルバムリストアイテムタップ
	private final AdapterView.OnItemClickListener onAlbumListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final FacebookAlbumListItem item = _albumListAdapter.getItem(position);
			
			// The previous photo load is cancelled so its items do not mix into the newly chosen
			// album's grid.
			if (_albumPhotoListAsyncTask != null) {
				_albumPhotoListAsyncTask.cancel(true);
			}
			_albumPhotoListAsyncTask = new GetFacebookAlbumPhotoListAsyncTask(SelectFacebookAlbumActivity.this, onAlbumPhotoListAsyncTaskListener);
			_albumPhotoListAsyncTask.executeTask(item.getId());
		}
    };
    // AdapterView.OnItemClickListener アルバムフォトリストアイテムタップ
    final private AdapterView.OnItemClickListener onAlbumPhotoListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final FacebookAlbumPhotoListItem item = _albumPhotoListAdapter.getItem(position);
			// Each tap starts its own save task, which is not kept in a field, with the tapped
			// item's URL as input.
			final SavePhotoAsyncTask task = new SavePhotoAsyncTask(SelectFacebookAlbumActivity.this, onSavePhotoAsyncTaskListener);
			task.executeTask(item.getUrl());
		}
    };
    
    
    /**
     *
     * AsyncTask
     * 
     */
    // アルバムリスト実行リスナー
    private final GetFacebookAlbumListAsyncTask.OnAsyncTaskListener onAlbumListAsyncTaskListener = new GetFacebookAlbumListAsyncTask.OnAsyncTaskListener() {
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public void onProgressUpdate(FacebookAlbumListItem value) {
			// The adapter is null after onDestroy, so progress that arrives then is ignored.
			if (_albumListAdapter != null) {
				_albumListAdapter.add(value);
				_albumListAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onPostExecute() {
		}
	};
	// アルバムフォトリスト実行リスナー
    private final GetFacebookAlbumPhotoListAsyncTask.OnAsyncTaskListener onAlbumPhotoListAsyncTaskListener = new GetFacebookAlbumPhotoListAsyncTask.OnAsyncTaskListener() {
		
		@Override
		public void onPreExecute() {
			// Clears the previous album's photos before the new album's items arrive.
			_albumPhotoListAdapter.clear();
		}
		
		@Override
		public void onProgressUpdate(FacebookAlbumPhotoListItem value) {
			if (_albumPhotoListAdapter != null) {
				_albumPhotoListAdapter.add(value);
				_albumPhotoListAdapter.notifyDataSetChanged();
				
				// The flip happens when the first item arrives, so an album with zero photos never
				// leaves the album list page.
				_listPager.setDisplayedChild(LIST_PAGER_ALBUM_PHOTO_LIST);
			}
		}
		
		@Override
		public void onPostExecute() {
		}
	};	
	// facebookから写真保存リスナー
    private final SavePhotoAsyncTask.OnAsyncTaskListener onSavePhotoAsyncTaskListener = new SavePhotoAsyncTask.OnAsyncTaskListener() {
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public void onProgressUpdate() {
		}
		
		@Override
		public void onPostExecute() {
			// SynthActivity is started with the FACEBOOK source, and this activity stays on the
			// back stack beneath it.
			Intent intent = new Intent(SelectFacebookAlbumActivity.this, SynthActivity.class);
			intent.putExtra(SynthActivity.Params.PARENT.name(), SynthActivity.Parent.FACEBOOK.name());
			startActivity(intent);
		}
	};		
	
	/**
	 * セッションステータスコールバック
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The album load starts only when the session reports opened. Other states and any
			// exception passed in are ignored, and any earlier load is cancelled before a new one
			// starts.
			if (session.isOpened()) {
				if (_albumListAsyncTask != null) {
					_albumListAsyncTask.cancel(true);
				}
				_albumListAsyncTask = new GetFacebookAlbumListAsyncTask(SelectFacebookAlbumActivity.this, onAlbumListAsyncTaskListener);
				_albumListAsyncTask.executeTask();
			}			
		}
	}
}
