/*
 * Wraps a GL surface view and a renderer built with synth mode off in a LinearLayout. Drawing
 * starts at once, touches reach native code, and freeze, listener and capture requests are
 * forwarded to the view or the renderer.
 */
package com.velvavan.hokuto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AvatarView extends LinearLayout {
	
	private MySurfaceView mGLview;
	private AvatarRenderer mRenderer = new AvatarRenderer(false);
	private OnCaptureListener _onCaptureListener;
	
	public void setOnCaptureListener(OnCaptureListener listener) {
		_onCaptureListener = listener;
		// Set this before calling capture(). With no listener, the queued capture throws a
		// NullPointerException on the render thread.
		mGLview.setOnCaptureListener(_onCaptureListener);
	}

	public AvatarRenderer getAvatarRenderer() {
		return mRenderer;
	}
	
	public AvatarView(Context context) {
		super(context);
		mGLview = new MySurfaceView(context);
		mGLview.setRenderer(mRenderer);
		addView(mGLview);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGLview = new MySurfaceView(context);
		mGLview.setRenderer(mRenderer);
		addView(mGLview);
	}
	
	public void freeze(boolean fr) {
		mRenderer.freeze(fr);
	}
	
	/**
	 * Take a snap shot of avatar view-port.
	 *
	 */
	public void capture() {
		mGLview.requestCapture();
	}
	
}
