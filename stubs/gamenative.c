/*
 * Stand-in for the game's native library, the host of XlabHelper's native methods. It implements
 * rewarded(boolean) alone and only reports the value it received through android.util.Log.
 * payRewarded is called by nothing and stays unimplemented.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_gallavik_XlabHelper_rewarded(JNIEnv *env, jclass cls, jboolean ok) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "gameNative"),
                                (*env)->NewStringUTF(env, ok ? "rewarded true" : "rewarded false"));
}
