/*
 * Stand-in for libhokuto, the avatar renderer (native code, not rebuilt here).
 * It defines every native method of com.velvavan.hokuto.Hokuto and AvatarRenderer so that
 * Hokuto.initialize() loads it and the app's code runs. It draws nothing. createAvatar and
 * makeover answer from the face bitmap they get: 0 for a bitmap with a size, -1 otherwise.
 * It keeps no event queue, so getEventCount is always 0.
 */
#include <jni.h>

static jint face_result(JNIEnv *env, jobject face) {
    if (face == NULL) return -1;
    jclass cls = (*env)->GetObjectClass(env, face);
    jint w = (*env)->CallIntMethod(env, face, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, face, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    return (w > 0 && h > 0) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_velvavan_hokuto_Hokuto_nativeCreateAvatar(JNIEnv *env, jclass c, jobject face) { return face_result(env, face); }
JNIEXPORT jint JNICALL Java_com_velvavan_hokuto_Hokuto_nativeMakeover(JNIEnv *env, jclass c, jobject face, jint direction) { return face_result(env, face); }
JNIEXPORT jint JNICALL Java_com_velvavan_hokuto_Hokuto_nativeSetResourcePath(JNIEnv *env, jclass c, jstring path) { return path == NULL ? -1 : 0; }
JNIEXPORT void JNICALL Java_com_velvavan_hokuto_Hokuto_nativeChangeItem(JNIEnv *env, jclass c, jint id, jint left_hand) {}
JNIEXPORT void JNICALL Java_com_velvavan_hokuto_Hokuto_nativeSpeakStart(JNIEnv *env, jclass c, jstring fname) {}
JNIEXPORT void JNICALL Java_com_velvavan_hokuto_Hokuto_nativeSpeakStop(JNIEnv *env, jclass c) {}
JNIEXPORT jint JNICALL Java_com_velvavan_hokuto_Hokuto_nativeAnimation(JNIEnv *env, jclass c, jint anim) { return 0; }
JNIEXPORT jint JNICALL Java_com_velvavan_hokuto_Hokuto_nativeGetEventCount(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL Java_com_velvavan_hokuto_Hokuto_nativeClearAnim(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL Java_com_velvavan_hokuto_Hokuto_nativeSpActionAnim(JNIEnv *env, jclass c, jint enable, jint kind) { return 0; }
JNIEXPORT void JNICALL Java_com_velvavan_hokuto_Hokuto_nativeOnClick(JNIEnv *env, jclass c, jstring param) {}

JNIEXPORT jint JNICALL Java_com_velvavan_hokuto_AvatarRenderer_nativeInit(JNIEnv *env, jclass c, jint synth_mode) { return 0; }
JNIEXPORT void JNICALL Java_com_velvavan_hokuto_AvatarRenderer_nativeResize(JNIEnv *env, jclass c, jint w, jint h) {}
JNIEXPORT void JNICALL Java_com_velvavan_hokuto_AvatarRenderer_nativeTerminate(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL Java_com_velvavan_hokuto_AvatarRenderer_nativeRender(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL Java_com_velvavan_hokuto_AvatarRenderer_nativeTouch(JNIEnv *env, jclass c, jfloat x, jfloat y, jint isUp) {}
