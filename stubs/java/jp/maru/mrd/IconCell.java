package jp.maru.mrd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the icon-ad SDK's ad cell (jp.maru.mrd, an ad service that cannot be had here):
 * an empty view usable in layouts that joins a loader and shows no ad.
 */
public class IconCell extends View {

	public IconCell(Context context) {
		super(context);
	}

	public IconCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addToIconLoader(IconLoader<?> loader) {
		loader.add(this);
	}
}
