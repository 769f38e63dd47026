/*
 * Static facade over the native hokuto library: each public method forwards its arguments to a
 * native counterpart and returns that result where the method returns a value. initialize loads
 * the library and must run before any other call, since native methods cannot link until then. No
 * state is kept on the Java side.
 */
package com.velvavan.hokuto;

import android.graphics.Bitmap;

public class Hokuto {

	public static void initialize() {
		System.loadLibrary("hokuto");
	}

	public static int createAvatar(Bitmap face) {
		return nativeCreateAvatar(face);
	}
	
	public static int makeover(Bitmap face, int direction) {
		return nativeMakeover(face, direction);
	}
	
	public static int setResourcePath(String path) {
		return nativeSetResourcePath(path);
	}
	
	public static void changeItem(int id, int left_hand) {
		int itemId = id;
		// Negative item ids are clamped to 0, so -5 becomes 0; zero and positive ids pass through
		// unchanged.
		if(itemId < 0) itemId = 0;
		nativeChangeItem(itemId, left_hand);
	}
	
	public static void speakStart(String fname) {
		nativeSpeakStart(fname);
	}
	
	public static void speakStop() {
		nativeSpeakStop();
	}

	public static void animation(int anim){
		nativeAnimation(anim);
	}
	
	public static int getEventCount() {
		return nativeGetEventCount();
	}
	
	public static int clearAnim(){
		return nativeClearAnim();
	}
	
	public static int spActionAnim(int enable,int kind){
		return nativeSpActionAnim(enable, kind);
	}

	private static native int   nativeCreateAvatar(Bitmap face);
	private static native int   nativeMakeover(Bitmap face, int direction);
	private static native int   nativeSetResourcePath(String path);
	private static native void  nativeChangeItem(int id, int left_hand);
	private static native void  nativeSpeakStart(String fname);
	private static native void  nativeSpeakStop();
	private static native int   nativeAnimation(int anim);
	private static native int   nativeGetEventCount();
	private static native int   nativeClearAnim(); 
	private static native int   nativeSpActionAnim(int enable,int kind);
	private static native void nativeOnClick(String param); 

}
