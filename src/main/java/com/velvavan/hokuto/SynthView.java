/*
 * Hosts a synth-mode renderer that draws only on demand. The surface starts in dirty-only mode,
 * and the renderer ignores touches and skips frames until requestRender calls startDraw. capture
 * waits 2000 ms through a Handler on the calling thread, so it must be called from a thread with a
 * Looper.
 */
package com.velvavan.hokuto;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SynthView extends LinearLayout{

	private SynthSurfaceView mGLview;
	private AvatarRenderer mRenderer = new AvatarRenderer(true);
	private OnCaptureListener _onCaptureListener;
	
	public void setOnCaptureListener(OnCaptureListener listener) {
		_onCaptureListener = listener;
		mGLview.setOnCaptureListener(_onCaptureListener);
	}

	public SynthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mGLview = new SynthSurfaceView(context);
		mGLview.setRenderer(mRenderer);
		// Must come after setRenderer, because GLSurfaceView accepts a render mode only once a
		// renderer is set.
		setDirty();
		addView(mGLview);
	}
	
	public void setDirty() {
		mGLview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public void setContinuously() {
		mGLview.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		mGLview.requestRender();
	}
	
	public void requestRender() {
		// The wait flag is cleared first so that the requested frame actually draws instead of
		// returning early.
		mRenderer.startDraw();
		mGLview.requestRender();
	}
	
	/**
	 * Take a snap shot of avatar view-port.
	 *
	 */
	public void capture() {
		// イラストの合成が終わってから写真に取りたい。本当は完了をうけとるべき
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mGLview.requestCapture();
			}
		}, 2000);
	}
}
