/*
 * Keeps a process-wide map from URL to soft bitmap references, and maps each URL to one file in a
 * given cache dir. getAsyncImage returns whatever the map holds and, if the bitmap is gone but the
 * file exists, starts a background decode for the view.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view;

import android.graphics.Bitmap;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decoded bitmaps by URL, held softly so the VM may reclaim them under memory pressure, over the
 * downloaded files in the cache dir (one file per URL, named by the URL's MD5).
 */
public final class ImageCache {
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	private ImageCache() {
	}

	static File getCacheFile(final File cacheDir, final String url) {
		try {
			// The MD5 of the URL's UTF-8 bytes, read as a positive BigInteger and printed with
			// %032x, is always 32 hex digits; zero padding keeps digests with leading zero bytes
			// at full length.
			final byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static boolean isCacheFileExists(final File cacheDir, final String url) {
		return getCacheFile(cacheDir, url).exists();
	}

	public static void saveBitmap(final String url, final Bitmap bitmap) {
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * Returns the bitmap held for the URL, or null. When none is held but the file was downloaded,
	 * LocalBitmapAsyncLoader decodes it for the view and holds it here.
	 */
	public static SoftReference<Bitmap> getAsyncImage(final UrlImageView view, final File cacheDir, final String url) {
		final SoftReference<Bitmap> image = cache.get(url);
		// A reference whose bitmap was reclaimed counts as missing, but the stale reference is
		// still returned, so callers must check get() for null.
		if ((image == null || image.get() == null) && isCacheFileExists(cacheDir, url)) {
			new LocalBitmapAsyncLoader(view).execute(url, getCacheFile(cacheDir, url).getPath());
		}
		return image;
	}
}
