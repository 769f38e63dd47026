/*
 * Holds one image download's URL, target cache dir and callback, plus a status that other threads
 * can poll while a Channel worker runs load and then runRunnable.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view;

import java.io.File;
import java.net.URL;

import jp.co.evvatec.hokutonobooth.util.HokutoUtil;

/**
 * One image download, run by Channel on a worker thread: the URL is saved into the cache dir under
 * ImageCache's file name, the status becomes LOADED whether or not that worked, and then the
 * runnable runs.
 */
public final class Request {
	public enum Status {
		WAIT,
		LOADING,
		LOADED,
	}

	private final String url;
	private final File cacheDir;
	private final Runnable runnable;
	/**
	 * Volatile because a worker thread writes it while other threads read it through getStatus.
	 */
	private volatile Status status = Status.WAIT;

	public Request(final String url, final File cacheDir, final Runnable runnable) {
		this.url = url;
		this.cacheDir = cacheDir;
		this.runnable = runnable;
	}

	public Status getStatus() {
		return status;
	}

	String getUrl() {
		return url;
	}

	/**
	 * Downloads into a temporary file that is renamed when complete, so a cache file never holds
	 * half an image. Returns false when the download failed.
	 */
	boolean load() {
		status = Status.LOADING;
		boolean isSuccess = false;
		try {
			final File file = ImageCache.getCacheFile(cacheDir, url);
			// The thread id in the temporary name keeps two workers loading the same URL from
			// writing to the same temporary file.
			final File tmp = new File(cacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
			isSuccess = HokutoUtil.downloadFile(new URL(url), tmp.getPath()) && tmp.renameTo(file);
			// After a successful rename the temporary file no longer exists and delete does
			// nothing; after a failure it removes the partial download.
			tmp.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even after an exception, so LOADED never means success; only load's return value
		// tells that.
		status = Status.LOADED;
		return isSuccess;
	}

	void runRunnable() {
		if (runnable != null) {
			runnable.run();
		}
	}
}
