/*
 * Lets the user choose where the photo for synthesis comes from: the camera, the device's image
 * picker, or a Facebook album. A camera capture is written straight to the synth photo path. A
 * picked library image is copied to that same path by fileCopy. After either one, SynthActivity is
 * started with a PARENT extra that names the source. The Facebook choice hands off to
 * SelectFacebookAlbumActivity, and the request codes tie each startActivityForResult call to its
 * branch in onActivityResult.
 */
package jp.co.evvatec.hokutonobooth.select_photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.SelectFacebookAlbumActivity;
import jp.co.evvatec.hokutonobooth.synth.SynthActivity;

public class SelectPhotoActivity extends Activity {
	//idea.RequestCode
	private static final int REQUEST_CAMERA   = 0;
	private static final int REQUEST_LIBRARY = 1;
	private static final int REQUEST_FACEBOOK  = 2;
	
	
	//idea.Activityライフサイクル
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_select_photo);
		
		final ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onBackClickListener);
		final ImageView btnCamera = (ImageView)findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(onCameraClickListener);
		final ImageView btnLibrary = (ImageView)findViewById(R.id.btn_library);
		btnLibrary.setOnClickListener(onLibraryClickListener);
		final ImageView btnFacebook = (ImageView)findViewById(R.id.btn_facebook);
		btnFacebook.setOnClickListener(onFacebookClickListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled or failed results fall through with no action, so the user stays on this
		// screen.
		if (resultCode == Activity.RESULT_OK){
			if (requestCode == REQUEST_CAMERA) {
				Intent intent = new Intent(SelectPhotoActivity.this, SynthActivity.class);
				// The PARENT extra carries the source as the enum constant's name string. The
				// camera has already written its photo to the synth path, so nothing is copied in
				// this branch.
				intent.putExtra(SynthActivity.Params.PARENT.name(), SynthActivity.Parent.CAMERA.name());
				startActivity(intent);
			}else if (requestCode == REQUEST_LIBRARY) {
				// The copy runs on the UI thread and finishes before SynthActivity is started. A
				// failed copy is only logged, and SynthActivity is not started.
				if (!this.fileCopy(data.getData())) return;
				Intent intent = new Intent(SelectPhotoActivity.this, SynthActivity.class);
				intent.putExtra(SynthActivity.Params.PARENT.name(), SynthActivity.Parent.LIBRALY.name());
				startActivity(intent);
			}
		}
	}
	
	
	//idea.OnClickListener
	private final View.OnClickListener onBackClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Finishing returns the user to the activity that started this one.
			finish();
		}
	};
	private final View.OnClickListener onCameraClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app is asked to write its image to the synth photo path (built with an
			// empty second argument), the same place fileCopy writes library picks.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Globals.getSynthPhotoFilePath(SelectPhotoActivity.this, ""));
			startActivityForResult(intent, REQUEST_CAMERA);
		}
	};
	private final View.OnClickListener onLibraryClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, REQUEST_LIBRARY);
		}
	};
	private final View.OnClickListener onFacebookClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// This is started without a result request, so no branch in onActivityResult handles
			// its return.
			final Intent intent = new Intent(SelectPhotoActivity.this, SelectFacebookAlbumActivity.class);
			startActivity(intent);
		}
	};
	
	
	//idea.PRIVATE
	// ライブラリで選択した画像を合成用の写真パスへコピー
	private boolean fileCopy(final Uri source) {
		// Resolves the picked URI to a file path through the DATA column. If the query returns no
		// row or no path, nothing is copied. Returns true once the file is copied.
		boolean isCopied = false;
		// The DATA column holds a filesystem path, so the source file is read directly rather than
		// through the content stream.
		String[] columns = { MediaStore.Images.Media.DATA };
		ContentResolver resolver = this.getContentResolver();
		Cursor cursor = resolver.query(source , columns , null , null, null);
		
		File sourceFile = null;
		File destFile = null;
		// moveToFirst is false on an empty cursor, which leaves sourceFile null so the copy is
		// skipped.
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			sourceFile = new File(cursor.getString(0));
		}
		// The path has already been read, so the cursor is closed before the copy begins.
		cursor.close();
		
		if (sourceFile != null) {
			FileChannel sourceFc = null;
			FileChannel destFc = null;
			try {
				// The destination is derived the same way as the camera output, so both sources
				// end at one path; FileOutputStream truncates any file already there.
				destFile = new File(Globals.getSynthPhotoFilePath(this, "").getPath());
				sourceFc = new FileInputStream(sourceFile).getChannel();
				destFc = new FileOutputStream(destFile).getChannel();
				// Copies from offset 0 for the source channel's full size, channel to channel,
				// without a user-space buffer.
				sourceFc.transferTo(0 , sourceFc.size(), destFc);
				// Set only after transferTo returns without an exception, so any caught failure
				// leaves the result false.
				isCopied = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (sourceFc != null) {
					try {
						sourceFc.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (destFc != null) {
					try {
						destFc.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isCopied;
	}
}
