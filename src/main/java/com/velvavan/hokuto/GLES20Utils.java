/*
 * Logs every pending GL error after an operation, and turns a pixel buffer read back from GL into
 * a Bitmap by flipping the rows and swapping the red and blue bytes.
 */
package com.velvavan.hokuto;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

/**
 * GL helpers for the renderer: error checks and turning glReadPixels output into a Bitmap.
 */
public class GLES20Utils {

	public static void checkGlError(String op) {
		int error;
		// glGetError returns one recorded error flag per call, so the loop drains all of them
		// until it gets GL_NO_ERROR.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("GLES20Utils", op + ": glError " + error);
		}
	}

	/**
	 * glReadPixels gives RGBA bytes (read as little-endian ints, 0xAABBGGRR) with the bottom row
	 * first; the bitmap takes ARGB ints with the top row first.
	 */
	public static Bitmap createBitmap(int[] pixels, int width, int height, Bitmap.Config config) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Source rows count from the bottom, so with height 4 output row 0 reads input row 3
			// and output row 3 reads input row 0.
			int src = (height - 1 - y) * width;
			int dst = y * width;
			for (int x = 0; x < width; x++) {
				int p = pixels[src + x];
				argb[dst + x] = (p & 0xff00ff00) | ((p & 0x00ff0000) >>> 16) | ((p & 0x000000ff) << 16);
			}
		}
		return Bitmap.createBitmap(argb, width, height, config);
	}
}
