/*
 * Holds app-wide constants plus two groups of static helpers: typed getters and setters over the
 * default SharedPreferences, and builders for file locations on external storage. Each preference
 * is keyed by the name() of a SharedPreferenceKey constant, so renaming a constant strands the
 * value saved under the old name. Paths hang off two roots: a hidden .cache folder inside the
 * app's external files directory, and a hokutonobooth folder at the top of external storage. Each
 * root folder is created on demand whenever it is requested. Nothing is cached in fields; every
 * call reads or writes storage directly.
 */
package jp.co.evvatec.hokutonobooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import jp.co.evvatec.hokutonobooth.flg.SharedPreferenceKey;

public class Globals {
	
	/**
	 * Resolved once, when the class loads. A system property with this key set before then
	 * replaces the default query prefix.
	 */
	public static final String FACEBOOK_API_URL = System.getProperty("hokuto.facebook.api.url", "https://api.facebook.com/method/fql.query?format=json&query=");
	
	/**
	 * Each pattern holds one %s that String.format fills; for example, createFileObjectAtSaveId
	 * turns "voice%s.wav" with "2" into voice2.wav.
	 */
	public static final String SNAPSHOT_FILE_NAME = "snapshot_%s.jpg";
	public static final String VOICE_FILE_NAME = "voice%s.wav";
	public static final String SYNTH_FILE_NAME = "avatar%s";
	public static final String SYNTH_THUMBNAIL_FILE_NAME = "avatar_thum%s";
	public static final String SYNTH_BREAK_ANIM_FILE_NAME = "avatar_break_anim%s";
	
	public static final String TAPJOY_APPID = "YOUR_TAPJOY_APP_ID";
	public static final String TAPJOY_SECRETKEY = "YOUR_TAPJOY_SECRET_KEY";
	
	public static final String GOOGLE_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	
	public static final String LIBRARY_VERSION = "18";
	
	/**
	 * Equals 10,485,760, which is ten times 1024 squared.
	 */
	public static final long MIN_FREE_SYNTH = 1024 * 1024 * 10;
	
	/**
	 * 保持しているポイント
	 */
	public static final int FIRST_CARRIED_POINT = 800;
	/**
	 * 1日のポイント加算ノルマ
	 */
	public static final int PERIOD_POINT_ADD_NUM = 450;
	
	/**
	 * 7日連続してポイント加算処理を行った回数
	 */
	public static final int SEVEN_STAR_POINT = 7;
	
	public static final boolean IS_DEBUG = false;
	
	public static final String DB_NAME = "HOKUTONOBOOTH.db";
	public static final int DB_VERSION = 1;
	
	public static final int RECORD_TIME_MAX = 5 * 1000;
	
	public static final int SYNTH_MAX = 28;
	
	public static final int SYNTH_THUMB_WIDTH = 100;
	
	// 課金関連----------------------------------------------
	public static final int REQUEST_CODE_IAB = 10001;
	
	/**
	 * Every accessor below goes through the app's single default preferences store.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static final String getLibraryVersion(Context context) {
		final SharedPreferences pref = Globals.getPreferences(context);
		// Returns an empty string until setLibraryVersion has stored a value.
		return pref.getString(SharedPreferenceKey.LIBRARY_VERSION.name(),"");
	}
	
	public static final void setLibraryVersion(Context context,String version) {
		final SharedPreferences pref = Globals.getPreferences(context);
		final SharedPreferences.Editor edit = pref.edit();
		edit.putString(SharedPreferenceKey.LIBRARY_VERSION.name(), version);
		// commit() saves synchronously before returning, so the value is stored once this method
		// ends; every setter below follows the same pattern.
		edit.commit();
	}
	
	public static final long getCarriedPoint(Context context) {
		final SharedPreferences pref = Globals.getPreferences(context);
		// Returns 0 when nothing is stored; getShareCount and getWillAddPoint follow the same
		// rule.
		return pref.getLong(SharedPreferenceKey.CARRIED_POINT.name(), 0);
	}
	
	public static final void setCarriedPoint(Context context, long carried) {
		final SharedPreferences pref = Globals.getPreferences(context);
		final SharedPreferences.Editor edit = pref.edit();
		edit.putLong(SharedPreferenceKey.CARRIED_POINT.name(), carried);
		edit.commit();
	}
	
	public static final long getShareCount(Context context) {
		final SharedPreferences pref = Globals.getPreferences(context);
		return pref.getLong(SharedPreferenceKey.SHARE_COUNT.name(), 0);
	}
	
	public static final void setShareCount(Context context, long shareCount) {
		final SharedPreferences pref = Globals.getPreferences(context);
		final SharedPreferences.Editor edit = pref.edit();
		edit.putLong(SharedPreferenceKey.SHARE_COUNT.name(), shareCount);
		edit.commit();
	}
	
	public static final String getUserID(Context context) {
		final SharedPreferences pref = Globals.getPreferences(context);
		// Returns an empty string when no user id has been saved.
		return pref.getString(SharedPreferenceKey.USER_ID.name(), "");
	}
	
	public static final void setUserID(Context context, String user_id) {
		final SharedPreferences pref = Globals.getPreferences(context);
		final SharedPreferences.Editor edit = pref.edit();
		edit.putString(SharedPreferenceKey.USER_ID.name(), user_id);
		edit.commit();
	}
	
	public static final long getWillAddPoint(Context context) {
		final SharedPreferences pref = Globals.getPreferences(context);
		return pref.getLong(SharedPreferenceKey.WILL_ADD_POINT.name(), 0L);
	}
	
	public static final void setWillAddPoint(Context context, long to_add_point) {
		final SharedPreferences pref = Globals.getPreferences(context);
		final SharedPreferences.Editor edit = pref.edit();
		edit.putLong(SharedPreferenceKey.WILL_ADD_POINT.name(), to_add_point);
		edit.commit();
	}
	
	public static final Uri getSynthPhotoFilePath(Context context, String fileNameSuffix) {
		// Builds .cache/avatar<suffix> with no extension, so the suffix "_3" gives avatar_3. The
		// file itself is neither created nor checked.
		final File mediaFile = Globals.createFileObjectAtSaveId(context, SYNTH_FILE_NAME, fileNameSuffix);
		return Uri.fromFile(mediaFile);
	}
	
	public static final Uri getSynthThumbFilePath(Context context, String fileNameSuffix) {
		final File mediaFile = Globals.createFileObjectAtSaveId(context, SYNTH_THUMBNAIL_FILE_NAME, fileNameSuffix);
		return Uri.fromFile(mediaFile);
	}
	
	public static final Uri getBreakAnimFilePath(Context context, String fileNameSuffix) {
		final File mediaFile = Globals.createFileObjectAtSaveId(context, SYNTH_BREAK_ANIM_FILE_NAME, fileNameSuffix);
		return Uri.fromFile(mediaFile);
	}
	
	public static final Uri getVoiceFilePath(Context context, String fileNameSuffix) {
		final File mediaFile = Globals.createFileObjectAtSaveId(context, VOICE_FILE_NAME, fileNameSuffix);
		return Uri.fromFile(mediaFile);
	}
	
	/**
	 * Only the parent .cache folder is created, through getOutputMediaFile, so the returned File
	 * may not exist. The suffix fills the single %s: a null suffix becomes the text "null", and a
	 * pattern without %s ignores the suffix.
	 */
	public static final File createFileObjectAtSaveId(Context context, String fileNamePattern, String suffix) {
		return new File(getOutputMediaFile(context), String.format(fileNamePattern, suffix));
	}
	
	/**
	 * スクリーンショットの場所を取得する.
	 * @return
	 */
	public static final File getSnapshotFilePath(Context context) {
		// Nests a second hokutonobooth folder inside the one from getOutputSaveImageFile, giving
		// hokutonobooth/hokutonobooth. The outer call has to run first, because mkdir creates only
		// one level.
		final File mediaFile = new File(getOutputSaveImageFile(context), "hokutonobooth");
		if (!mediaFile.exists()) mediaFile.mkdir();
		return mediaFile;
	}
	
	public static final File getOutputMediaFile(Context context) {
		// mkdir is enough here because getExternalFilesDir creates the app's own directory; the
		// leading dot in the folder name is kept as written.
		final File mediaStorageDir = new File(context.getExternalFilesDir(null).getPath() + File.separator + ".cache");
		if (!mediaStorageDir.exists()) mediaStorageDir.mkdir();
		return mediaStorageDir;
	}
	
	public static final File getLibResourceFile(Context context) {
		// Points at .cache/res without creating it, although the call does create .cache when it
		// is missing.
		return new File(getOutputMediaFile(context).getPath() + File.separator + "res"); 
	}
	
	/**
	 * スクリーンショットの保存パス
	 * @return
	 */
	public static final File getOutputSaveImageFile(Context context) {
		// Sits at the top of shared external storage rather than inside the app-specific directory
		// used by getOutputMediaFile.
		final File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hokutonobooth");
		if (!mediaStorageDir.exists()) mediaStorageDir.mkdir();
		return mediaStorageDir;
	}
	
}
