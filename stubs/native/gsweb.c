/* Stand-in for the game engine's native side of the in-app web bridge (GSWebListenerJNISupport's natives).
 * The engine hands the SDK a pointer to its listener; here that pointer is an index into a small table that keeps
 * the last result sent to each listener and whether it was finalized. example.EngineStandIn reads the table. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 16
static char *last_result[SLOTS];
static int finalized[SLOTS];

static int slot(jlong ptr) { return (ptr > 0 && ptr < SLOTS) ? (int) ptr : -1; }

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_jnisupport_GSWebListenerJNISupport_OnResult(
        JNIEnv *env, jobject self, jlong ptr, jstring json) {
    int i = slot(ptr);
    if (i < 0) return;
    const char *chars = (*env)->GetStringUTFChars(env, json, NULL);
    free(last_result[i]);
    last_result[i] = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, json, chars);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_jnisupport_GSWebListenerJNISupport_Finalize(
        JNIEnv *env, jobject self, jlong ptr) {
    int i = slot(ptr);
    if (i >= 0) finalized[i] = 1;
}

JNIEXPORT jstring JNICALL Java_example_EngineStandIn_lastResult(JNIEnv *env, jclass cls, jlong ptr) {
    int i = slot(ptr);
    return (i < 0 || last_result[i] == NULL) ? NULL : (*env)->NewStringUTF(env, last_result[i]);
}

JNIEXPORT jboolean JNICALL Java_example_EngineStandIn_finalized(JNIEnv *env, jclass cls, jlong ptr) {
    int i = slot(ptr);
    return (i >= 0 && finalized[i]) ? JNI_TRUE : JNI_FALSE;
}
