package jp.maru.mrd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the icon-ad SDK's loader (jp.maru.mrd, an ad service that cannot be had here).
 * It keeps the cells added to it and its loading state, and never fetches or shows an ad.
 */
public class IconLoader<T> {

	private final String _mediaCode;
	private final Context _context;
	private final List<IconCell> _cells = new ArrayList<IconCell>();
	private boolean _loading;
	private int _refreshInterval;

	public IconLoader(String mediaCode, Context context) {
		_mediaCode = mediaCode;
		_context = context;
	}

	void add(IconCell cell) {
		_cells.add(cell);
	}

	public void startLoading() {
		_loading = true;
	}

	public void stopLoading() {
		_loading = false;
	}

	public void setRefreshInterval(int seconds) {
		_refreshInterval = seconds;
	}
}
