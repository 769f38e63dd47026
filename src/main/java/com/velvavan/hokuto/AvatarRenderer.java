/*
 * Drives avatar drawing on a GLSurfaceView render thread by passing surface setup, resize, frame
 * and touch events to native code. It also reads the framebuffer back for snapshots. Three flags
 * steer onDrawFrame. Synth mode blocks touches and holds off all drawing until startDraw is
 * called. Freeze skips only the native draw and keeps the pacing of about 30 frames a second.
 * capture builds the Bitmap on the thread that calls it, then posts the callback through a
 * Handler.
 */
package com.velvavan.hokuto;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AvatarRenderer implements GLSurfaceView.Renderer {

	/**
	 * Last surface size from onSurfaceChanged. capture sizes its pixel read from these, so both
	 * stay 0 until the first surface change.
	 */
	private int _width, _height;
	private boolean mSynthMode;
	private boolean mWaitDraw;
	private boolean mFreeze;
	private static final int FPS = 30;
	
	/**
	 * Created along with the renderer, so it binds to the Looper of the thread that built it, and
	 * capture callbacks run there.
	 */
	private Handler _handler = new Handler();

	public AvatarRenderer(boolean synth) {
		mSynthMode = synth;
		// In synth mode drawing starts held off: onDrawFrame returns at once, with no render and
		// no sleep, until startDraw clears this flag.
		mWaitDraw = synth;
		mFreeze = false;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit(mSynthMode ? 1 : 0);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
		_width = width;
		_height = height;
		GLES20.glViewport(0, 0, width, height);
		GLES20Utils.checkGlError("glViewport");
	}

	public void onSurfaceDestroyed() {
		nativeTerminate();
	}

	private long prevTime = 0;
	
	public void onDrawFrame(GL10 gl) {
		if (!mWaitDraw) {
			// Freezing skips only the native draw; the frame-pacing sleep below still runs.
			if (!mFreeze) { 
				nativeRender();
			}
			try {
				long curTime = System.currentTimeMillis();
				// Sleeps out the rest of a 1000 / 30 = 33 ms frame. For example, 10 ms since the
				// last frame gives a 23 ms sleep. prevTime is taken after sleeping.
				long wait = 1000 / FPS - (curTime - prevTime);
				if (wait > 0)
					Thread.sleep(wait);
				prevTime = System.currentTimeMillis();
			} catch(Exception e) {
				;
			}
		}
	}

	public void touch(float x, float y, int isUp) {
		if (!mSynthMode) nativeTouch(x, y, isUp);
	}

	public void startDraw() {
		mWaitDraw = false;
	}
	
	public void freeze(boolean fr) {
		mFreeze = fr;
	}

	private static native int  nativeInit(int synth_mode);
	private static native void nativeResize(int w, int h);
	private static native void nativeTerminate();
	private static native void nativeRender();
	private static native void nativeTouch(float x, float y, int isUp);

	/**
	 * Take a snap shot of avatar view-port.
	 *
	 * @param callback which is called with a captured image.
	 * @throws NullPointerException if callback is null.
	 */
	public void capture(final OnCaptureListener callback) throws NullPointerException {
		if (callback == null) {
			throw new NullPointerException("OnCaptureListener must not be null.");
		}

		// The pixels are read right here, on the thread calling this method, which must have the
		// GL context current; only the listener call is posted.
		final Bitmap bitmap = capture();
		_handler.post(new Runnable() {
			public void run() {
				callback.onCapture(bitmap);
			}
		});
	}

	private Bitmap capture() {
		int width = _width;
		int height = _height;
		// One int per pixel, because glReadPixels with RGBA and UNSIGNED_BYTE writes four bytes
		// for each pixel.
		int pixels[] = new int[width * height];
		IntBuffer pixelsBuffer = IntBuffer.wrap(pixels);
		((Buffer) pixelsBuffer).position(0);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelsBuffer);
		
		return GLES20Utils.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
	
	public int getWidth() {
		return _width;
	}
	
	public int getHeight() {
		return _height;
	}

}
