/*
 * Plays the same role for the synth view: it keeps the renderer and listener, and requestCapture
 * queues the renderer's capture onto the render thread. setRenderer must be called before
 * requestCapture, or the queued task has no renderer.
 */
package com.velvavan.hokuto;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class SynthSurfaceView extends GLSurfaceView {
	private OnCaptureListener mOnCaptureListener;
	private AvatarRenderer mRenderer;

	public SynthSurfaceView(Context context) {
		super(context);
	}

	// OnCaptureListner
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
