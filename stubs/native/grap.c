/* Stand-in for the NGS-X anti-cheat native library (libgrap), which is not served: only the functions NgsX declares.
 * It protects nothing: Init and Run answer success through NgsX's callbacks, and it never detects anything. */
#include <jni.h>

static void answer(JNIEnv *env, jobject self, const char *callback, const char *message) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, callback, "(ZILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, m, JNI_TRUE, 0, (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeInit(JNIEnv *env, jobject self, jobject activity,
                                                                 jobject context, jobject capture, jint gameCode) {
    answer(env, self, "onInitCallback", "SUCCESS");
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeRun(JNIEnv *env, jobject self, jstring id, jstring name) {
    answer(env, self, "onRunCallback", "SUCCESS");
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeClose(JNIEnv *env, jobject self) {}

JNIEXPORT jstring JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in");
}
