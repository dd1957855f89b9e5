/*
 * Stand-in for libbelvifen.so, the native avatar renderer and face finder, which is not rebuilt
 * here. It has every native method that the Java code declares: it keeps the resource path,
 * answers 0 (a face was found) for a bitmap and 1 for none, and draws nothing.
 */
#include <jni.h>
#include <string.h>

static char resource_path[4096];

JNIEXPORT jint JNICALL
Java_com_belvifen_activities_SplashActivity_nativeSetResourcePath(JNIEnv *env, jclass cls, jstring path)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(resource_path, chars, sizeof(resource_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_belvifen_activities_AvatarTest_nativeOnClick(JNIEnv *env, jclass cls, jstring buttonName) {}

JNIEXPORT void JNICALL
Java_com_belvifen_activities_AvatarTest_nativeSpeechPrepare(JNIEnv *env, jclass cls, jstring soundPath) {}

JNIEXPORT void JNICALL
Java_com_belvifen_activities_AvatarTest_nativeSpeech(JNIEnv *env, jclass cls) {}

JNIEXPORT jint JNICALL
Java_com_belvifen_activities_AvatarTest_nativeCreateAvatar(JNIEnv *env, jclass cls, jobject bitmap)
{
    return bitmap == NULL ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_com_belvifen_ui_AvatarRenderer_nativeInit(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT void JNICALL
Java_com_belvifen_ui_AvatarRenderer_nativeRender(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL
Java_com_belvifen_ui_AvatarRenderer_nativeResize(JNIEnv *env, jclass cls, jint width, jint height) {}

JNIEXPORT void JNICALL
Java_com_belvifen_ui_AvatarRenderer_nativeTouch(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint eventId) {}
