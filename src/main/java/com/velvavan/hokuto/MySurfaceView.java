/*
 * GLSurfaceView that keeps its AvatarRenderer and capture listener, so requestCapture can run the
 * renderer's capture on the render thread, where the GL context for reading pixels is current.
 */
package com.velvavan.hokuto;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MySurfaceView extends GLSurfaceView {

	private OnCaptureListener mOnCaptureListener;
	private AvatarRenderer mRenderer;

	public MySurfaceView(Context context) {
		super(context);
	}

	public void setOnCaptureListener(OnCaptureListener onCaptureListener) {
		mOnCaptureListener = onCaptureListener;
	}

	public void setRenderer(AvatarRenderer renderer) {
		mRenderer = renderer;
		super.setRenderer(renderer);
	}

	public void requestCapture() {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.capture(mOnCaptureListener);
			}
		});
	}
}
