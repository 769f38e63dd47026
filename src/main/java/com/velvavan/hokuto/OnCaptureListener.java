package com.velvavan.hokuto;

import android.graphics.Bitmap;

/**
 * The bitmap is delivered on the looper thread of the renderer's Handler, not on the GL thread.
 */
public interface OnCaptureListener {

	/**
	 * Run when a snap shot is taken.
	 *
	 * @param bitmap
	 */
	void onCapture(Bitmap bitmap);
}
