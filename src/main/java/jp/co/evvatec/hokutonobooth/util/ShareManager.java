/*
 * Detects which sharing apps are installed, fetches their icons and sends a link or photo to one
 * of them, all through static methods over Android's PackageManager and Intent. Each isInstalled
 * and get…Icon method builds a probe intent, asks queryIntentActivities which activities accept
 * it, and then either tests the list or loads the first usable package's icon. The public post
 * methods build the real intent from string resources or a file path and pass it to a private
 * helper per target. That helper checks the app is present, pins the intent to a package or class,
 * and starts it. No state is kept between calls, and every helper that uses startActivityForResult
 * casts the Context to Activity, so callers of those paths must pass an Activity.
 */
package jp.co.evvatec.hokutonobooth.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

import jp.co.evvatec.hokutonobooth.R;

/**
 * シェア(共有)を司るUtilクラス
 */
public class ShareManager {
	// ログTag用の変数
	private static String TAG = "ShareManager";
	// Twitter宛のTAG
	private static final String TWITTER_TAG = "#hokutonobooth";
	/**
	 * Public package names: the Facebook and Twitter ones are matched as prefixes with startsWith,
	 * while the Kakao, WhatsApp and Gmail ones are applied exactly through setPackage.
	 */
	public static final String DEFAULT_FB_PACKAGE = "com.facebook.katana";
	public static final String DEFAULT_TWITTER_PACKAGE = "com.twitter.android";
	public static final String DEFAULT_KAKAOTOAK_PACKAGE = "com.kakao.talk";
	public static final String DEFAULT_WHATSAPP_PACKAGE = "com.whatsapp";
	public static final String DEFAULT_GMAIL_PACKAGE = "com.google.android.gm";
	public static final String DEFAULT_LINE_PACKAGE = "jp.naver.line.android";

	/**
	 * メールアプリがインストールされているかどうか判定する。
	 *
	 * @param context
	 * @return true:インストールされている<br>
	 *         false:インストールされていない
	 */
	public static boolean isInstalledMailApp(Context context){
		boolean isInstalled = false;

		// A SENDTO intent with mailto: data resolves only to apps that handle email addresses;
		// extras take no part in intent matching, so the subject and text don't change the result.
		Intent it = new Intent();
		it.setAction(Intent.ACTION_SENDTO);
		it.setData(Uri.parse("mailto:"));
		it.putExtra(Intent.EXTRA_SUBJECT, "dummy");
		it.putExtra(Intent.EXTRA_TEXT, "dummy");

		PackageManager pm = context.getPackageManager();

		// MATCH_DEFAULT_ONLY keeps only activities with the DEFAULT category, the ones an implicit
		// startActivity could actually launch.
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolveInfoList.size() > 0) {
			isInstalled = true;
		}

		return isInstalled;
	}

	/**
	 * lineアプリがインストールされているかどうか判定する。
	 *
	 * @param context
	 * @return true:インストールされている<br>
	 *         false:インストールされていない
	 */
	public static boolean isInstalledLineApp(Context context){
		boolean isInstalled = false;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		// Probes by URI scheme, so any activity that handles VIEW on the line scheme counts,
		// whatever its package.
		Uri uri = Uri.parse("line://msg/text/dummy");
		intent.setData(uri);

		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolveInfoList.size() > 0) {
			isInstalled = true;
		}

		return isInstalled;
	}

	/**
	 * FBアプリがインストールされているかどうか判定する。
	 *
	 * @param context
	 * @return true:インストールされている<br>
	 *         false:インストールされていない
	 */
	public static boolean isInstalledFBApp(Context context){
		boolean isInstalled = false;

		// FBのリンク送信
		Intent fbIntent = new Intent(Intent.ACTION_SEND);
		// A text/plain SEND query returns every text share target on the device, so the loop below
		// must filter by package prefix, which also accepts any package whose name extends
		// DEFAULT_FB_PACKAGE.
		fbIntent.setType("text/plain");
		fbIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.link_facebook));
		List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(fbIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if(resolveInfo.activityInfo.packageName.startsWith(DEFAULT_FB_PACKAGE)) {
				isInstalled = true;
				break;
			}
		}

		return isInstalled;
	}

	/**
	 * twitterアプリがインストールされているかどうか判定する。
	 *
	 * @param context
	 * @return true:インストールされている<br>
	 *         false:インストールされていない
	 */
	public static boolean isInstalledTwitter(Context context){
		boolean isInstalled = false;

		// Twitterでのシェア機能実装
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		// Probes with a text intent; postTwitter later resolves the caller's image intent, and
		// both filter on the DEFAULT_TWITTER_PACKAGE prefix.
		tweetIntent.putExtra(Intent.EXTRA_TEXT, "dummy");
		tweetIntent.setType("text/plain");
		List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if( resolveInfo.activityInfo.packageName.startsWith(DEFAULT_TWITTER_PACKAGE)) {
				isInstalled = true;
				break;
			}
		}

		return isInstalled;
	}

	/**
	 * KakaoToakがインストールされているかどうか判定する。
	 *
	 * @param context
	 * @return true:インストールされている<br>
	 *         false:インストールされていない
	 */
	public static boolean isInstalledKakaotoak(Context context){
		// 文字列の場合
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		intent.putExtra(Intent.EXTRA_TEXT, "Text");
		// setPackage limits resolution to that one package, so a non-empty list means it is
		// installed and accepts text/plain SEND.
		intent.setPackage(DEFAULT_KAKAOTOAK_PACKAGE);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> ri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return (ri != null &&ri.size() > 0);
	}

	/**
	 * WhatsAppがインストールされているかどうか判定する。
	 *
	 * @param context
	 * @return true:インストールされている<br>
	 *         false:インストールされていない
	 */
	public static boolean isInstalledWhatsapp(Context context){
		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setType("text/plain");
		// Same single-package probe as for Kakao; null or an empty list both give false.
		waIntent.setPackage(DEFAULT_WHATSAPP_PACKAGE);
		waIntent.putExtra(Intent.EXTRA_TEXT, "dummy");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> ri = pm.queryIntentActivities(waIntent, PackageManager.MATCH_DEFAULT_ONLY);

		return (ri != null && ri.size() > 0);
	}

	/**
	 * メールアプリのアイコンを取得する。
	 * @param context
	 * @return
	 */
	public static Drawable getMailIcon(Context context){
		Drawable retIcon = null;
		Intent it = new Intent();

		// 宛先を決める
		it.setAction(Intent.ACTION_SENDTO);
		it.setData(Uri.parse("mailto:"));
		it.putExtra(Intent.EXTRA_SUBJECT, "dummy");
		it.putExtra(Intent.EXTRA_TEXT, "dummy");
		// Unlike isInstalledMailApp, the query is pinned to DEFAULT_GMAIL_PACKAGE, so this returns
		// null when only some other mail app is present, even though isInstalledMailApp reports
		// true.
		it.setPackage(DEFAULT_GMAIL_PACKAGE);

		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);

		// 最初に見つけたアイコンを設定する
		for (ResolveInfo resolveInfo : resolveInfoList) {
			PackageManager imagePm = context.getPackageManager();
			String imageAppName = resolveInfo.activityInfo.packageName;

			try {
				Drawable drawable = imagePm.getApplicationIcon(imageAppName);
				retIcon = drawable;
				break;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return retIcon;
	}
	/**
	 * Lineのアイコンを取得する。
	 *
	 * @param context
	 * @return
	 */
	public static Drawable getLineIcon(Context context){
		// lineアイコン追加
		Drawable retIcon = null;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		Uri uri = Uri.parse("line://msg/text/dummy");
		intent.setData(uri);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// 最初に見つけたアイコンを設定する
		for (ResolveInfo resolveInfo : resolveInfoList) {
			PackageManager imagePm = context.getPackageManager();
			String imageAppName = resolveInfo.activityInfo.packageName;

			try {
				Drawable drawable = imagePm.getApplicationIcon(imageAppName);
				retIcon = drawable;
				break;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return retIcon;
	}

	/**
	 * facebookのアイコンを取得する。
	 * @param context
	 * @return
	 */
	public static Drawable getFbIcon(Context context){
		Drawable retIcon = null;

		// FBアイコン追加
		Intent fbIntent = new Intent(Intent.ACTION_SEND);
		fbIntent.setType("text/plain");
		fbIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.link_facebook));
		List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(fbIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// 最初に見つけたアイコンを設定する
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if(resolveInfo.activityInfo.packageName.startsWith(DEFAULT_FB_PACKAGE)) {
				PackageManager imagePm = context.getPackageManager();
				String imageAppName = resolveInfo.activityInfo.packageName;

				try {
					Drawable drawable = imagePm.getApplicationIcon(imageAppName);
					retIcon = drawable;
					break;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return retIcon;
	}

	/**
	 * twitterのアイコンを取得する。
	 * @param context
	 * @return
	 */
	public static Drawable getTwitterIcon(Context context){
		Drawable retIcon = null;

		// twitterアイコン追加
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_TEXT, "dummy");
		tweetIntent.setType("text/plain");
		List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// 最初に見つけたアイコンを設定する
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if(resolveInfo.activityInfo.packageName.startsWith(DEFAULT_TWITTER_PACKAGE)) {
				PackageManager imagePm = context.getPackageManager();
				String imageAppName = resolveInfo.activityInfo.packageName;

				try {
					Drawable drawable = imagePm.getApplicationIcon(imageAppName);
					retIcon = drawable;
					break;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return retIcon;
	}

	/**
	 * Kakaoのアイコンを取得する。
	 * @param context
	 * @return
	 */
	public static Drawable getKakaoIcon(Context context){
		Drawable retIcon = null;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		intent.putExtra(Intent.EXTRA_TEXT, "Text");
		intent.setPackage(DEFAULT_KAKAOTOAK_PACKAGE);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> ri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// The list is null-guarded before iterating, matching the check in isInstalledKakaotoak.
		if(ri != null){
			// 最初に見つけたアイコンを設定する
			for (ResolveInfo resolveInfo : ri) {
				PackageManager imagePm = context.getPackageManager();
				String imageAppName = resolveInfo.activityInfo.packageName;

				try {
					Drawable drawable = imagePm.getApplicationIcon(imageAppName);
					retIcon = drawable;
					break;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return retIcon;
	}

	/**
	 * WhatsAppのアイコンを取得する。
	 * @param context
	 * @return
	 */
	public static Drawable getWhatsAppIcon(Context context){
		Drawable retIcon = null;

		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setType("text/plain");
		waIntent.setPackage(DEFAULT_WHATSAPP_PACKAGE);
		waIntent.putExtra(Intent.EXTRA_TEXT, "dummy");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> ri = pm.queryIntentActivities(waIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if(ri != null){
			// 最初に見つけたアイコンを設定する
			for (ResolveInfo resolveInfo : ri) {
				PackageManager imagePm = context.getPackageManager();
				String imageAppName = resolveInfo.activityInfo.packageName;

				try {
					Drawable drawable = imagePm.getApplicationIcon(imageAppName);
					retIcon = drawable;
					break;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return retIcon;
	}

	/**
	 * Mailでリンク送信するメソッド
	 *
	 * @param context
	 */
	public static void postMailLink(Context context) {
		Intent it = new Intent();

		// 宛先を決める
		it.setAction(Intent.ACTION_SENDTO);
		// Only the action and the body, the share message and link joined by a newline, are set
		// here; postMail adds the mailto: data and the Gmail package.
		it.putExtra(Intent.EXTRA_TEXT,
				context.getResources().getString(R.string.share_link_message) + "\n"
				+ context.getResources().getString(R.string.link_mail));

		postMail(context, it);
	}

	/**
	 * Mailで写真送信するメソッド
	 *
	 * @param context
	 * @param filePath 写真のファイルパス
	 */
	public static void postMailPhoto(Context context, String filePath) {

		// A null or empty path logs a warning and returns without sharing; every photo method
		// below starts with this same guard.
		if (filePath == null || filePath.length() < 1) {
			LogUtil.w(TAG, "共有するファイルパスが空です。");
			return;
		}

		Intent it = new Intent();

		// 宛先を決める
		// An attachment goes with SEND and its type, which postMail leaves without mailto: data.
        it.setAction(Intent.ACTION_SEND);
		it.setType("image/jpeg");
        it.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));

		postMail(context, it);
	}

	/**
	 * Lineでリンク送信するメソッド
	 *
	 * @param context
	 */
	public static void postLineLink(Context context) {

		Uri uri = Uri.parse("line://msg/text/" +
				context.getResources().getString(R.string.share_link_message) + "\n"
				+ context.getResources().getString(R.string.link_line));

		postLine(context, uri);
	}

	/**
	 * Lineで写真送信するメソッド
	 *
	 * @param context
	 * @param filePath 写真のファイルパス
	 */
	public static void postLinePhoto(Context context, String filePath) {

		if (filePath == null || filePath.length() < 1) {
			LogUtil.w(TAG, "共有するファイルパスが空です。");
			return;
		}

		Uri uri = Uri.parse("line://msg/image" + filePath);

		postLine(context, uri);
	}

	/**
	 * Twitterで写真送信するメソッド
	 *
	 * @param context
	 * @param filePath 写真のファイルパス
	 */
	public static void postTwitterPhoto(Context context, String filePath) {

		if (filePath == null || filePath.length() < 1) {
			LogUtil.w(TAG, "共有するファイルパスが空です。");
			return;
		}

		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
		tweetIntent.putExtra(Intent.EXTRA_TEXT, TWITTER_TAG);
		tweetIntent.setType("image/*");

		postTwitter(context, tweetIntent);
	}

	/**
	 * Facebookでリンク送信するメソッド
	 *
	 * @param context
	 */
	public static void postFacebookLink(Context context) {
		// FBのリンク送信
		Intent fbIntent = new Intent(Intent.ACTION_SEND);
		// Sends only the link text; postFacebook resolves this intent and makes it explicit.
		fbIntent.setType("text/plain");
		fbIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.link_facebook));

		postFacebook(context, fbIntent);
	}

	/**
	 * Facebookで写真送信するメソッド
	 *
	 * @param context
	 * @param filePath 写真のファイルパス
	 */
	public static void postFacebookPhoto(Context context, String filePath) {

		if (filePath == null || filePath.length() < 1) {
			LogUtil.w(TAG, "共有するファイルパスが空です。");
			return;
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));

		postFacebook(context, intent);
	}

	/**
	 * KakaoToakで写真送信するメソッド
	 *
	 * @param context
	 * @param filePath
	 */
	public static void postKakaoToakPhoto(Context context, String filePath) {

		if (filePath == null || filePath.length() < 1) {
			LogUtil.w(TAG, "共有するファイルパスが空です。");
			return;
		}

		// No package is set yet; postKakaoToak sets it after its installed check passes.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));

		postKakaoToak(context, intent);
	}

	/**
	 * WhatsAppで写真送信するメソッド
	 *
	 * @param context
	 */
	public static void postWhatsAppPhoto(Context context, String filePath) {

		if (filePath == null || filePath.length() < 1) {
			LogUtil.w(TAG, "共有するファイルパスが空です。");
			return;
		}

		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setType("image/*");
		waIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
		waIntent.setPackage(DEFAULT_WHATSAPP_PACKAGE);

		postWhatsApp(context, waIntent);
	}


	/**
	 * その他のアプリ経由で文字列を送信する
	 * @param context
	 * @param message 送信する文字列
	 */
	public static void postShare(Context context, String message){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// Unlike the other post methods, no package, installed check or Activity cast is used, so
		// the system picks the handler and any Context is accepted; with no receiver at all
		// startActivity throws ActivityNotFoundException.
		context.startActivity(intent);
		LogUtil.i(TAG, "その他に共有しました");
	}


	// -----------------------------------------------------------------------------

	private static void postLine(Context context, Uri uri) {
		// The installed check comes first because starting a VIEW intent with no handler would
		// throw ActivityNotFoundException.
		boolean shared = isInstalledLineApp(context);
		if (!shared) {
			LogUtil.w(TAG, "lineがありません");
			return;
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		context.startActivity(intent);
		LogUtil.i(TAG, "lineに共有しました");
	}

	/**
	 * Resolves the caller's own intent and pins the first activity from a
	 * DEFAULT_FB_PACKAGE-prefixed package with setClassName, making the intent explicit so it goes
	 * straight there without a chooser.
	 */
	private static void postFacebook(Context context, Intent intent) {
		boolean shared = false;
		List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if(resolveInfo.activityInfo.packageName.startsWith(DEFAULT_FB_PACKAGE)) {
				intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				shared = true;
				break;
			}
		}

		// With no match it logs and returns; otherwise the context is cast to Activity and started
		// for result with request code 100, the code every helper here uses.
		if (!shared) {
			LogUtil.w(TAG, "facebookがありません");
			return;
		}

		((Activity)context).startActivityForResult(intent, 100);
		LogUtil.i(TAG, "facebookに共有しました");
	}

	private static void postTwitter(Context context, Intent intent) {
		boolean shared = false;
		List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if(resolveInfo.activityInfo.packageName.startsWith(DEFAULT_TWITTER_PACKAGE)) {
				intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				shared = true;
				break;
			}
		}

		if (!shared) {
			LogUtil.w(TAG, "twitterがありません");
			return;
		}

		((Activity)context).startActivityForResult(intent, 100);
		LogUtil.i(TAG, "twitterに共有しました");
	}

	/**
	 * Reuses isInstalledKakaotoak for the presence check, then setPackage sends the photo intent
	 * straight to that package.
	 */
	private static void postKakaoToak(Context context, Intent intent) {
		boolean shared = isInstalledKakaotoak(context);
		if (!shared) {
			LogUtil.w(TAG, "カカオトークがありません");
			return;
		}

		intent.setPackage(DEFAULT_KAKAOTOAK_PACKAGE);
		((Activity)context).startActivityForResult(intent, 100);
		LogUtil.i(TAG, "カカオトークに共有しました");
	}

	/**
	 * Same flow as postKakaoToak, using isInstalledWhatsapp and DEFAULT_WHATSAPP_PACKAGE.
	 */
	private static void postWhatsApp(Context context, Intent intent) {
		boolean shared = isInstalledWhatsapp(context);
		if (!shared) {
			LogUtil.w(TAG, "WhatsAppがありません");
			return;
		}

		intent.setPackage(DEFAULT_WHATSAPP_PACKAGE);
		((Activity)context).startActivityForResult(intent, 100);
		LogUtil.i(TAG, "WhatsAppに共有しました");
	}


	/**
	 * Sets mailto: data only on SENDTO intents, as built by postMailLink; postMailPhoto's SEND
	 * intent is left without data, because setData would clear its image/jpeg type.
	 */
	private static void postMail(Context context, Intent intent) {
		boolean shared = isInstalledMailApp(context);
		if (!shared) {
			LogUtil.w(TAG, "メールアプリがありません");
		}

		// 宛先を決める
		if (Intent.ACTION_SENDTO.equals(intent.getAction())) intent.setData(Uri.parse("mailto:"));
		// Both the link and the photo intents are pinned to DEFAULT_GMAIL_PACKAGE, so other mail
		// apps are not offered.
		intent.setPackage(DEFAULT_GMAIL_PACKAGE);

		((Activity)context).startActivityForResult(intent, 100);
		LogUtil.i(TAG, "Mailに共有しました");
	}

}
