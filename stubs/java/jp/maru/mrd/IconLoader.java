package jp.maru.mrd;

import android.content.Context;

/**
 * Stand-in for the icon-ad SDK's loader (jp.maru.mrd, an ad service that cannot be had here).
 * It never fetches or shows an ad.
 */
public class IconLoader<T> {

	public IconLoader(String mediaCode, Context context) {
	}

	public void startLoading() {
	}

	public void stopLoading() {
	}

	public void setRefreshInterval(int seconds) {
	}
}
