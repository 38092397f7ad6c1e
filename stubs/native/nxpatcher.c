/* Stand-in for the game engine's native side of the patcher bridge (JavaNXPatcher's natives), which the engine's own
 * library holds. It keeps each result the bridge sends as one line of text, in order; example.PatcherEngine takes the
 * lines. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LINES 512
static char *lines[LINES];
static int count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void add(const char *format, ...) {
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    pthread_mutex_lock(&lock);
    if (count < LINES) lines[count++] = strdup(line);
    pthread_mutex_unlock(&lock);
}

/* a Java string as text ("null" for none), into to */
static const char *text(JNIEnv *env, jstring s, char *to, size_t size) {
    if (s == NULL) return "null";
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(to, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return to;
}

/* a Java String[] as [a,b] ("null" for none), with the int[] beside it as [a:1,b:2] */
static const char *list(JNIEnv *env, jobjectArray names, jintArray counts, char *to, size_t size) {
    if (names == NULL) return "null";
    jsize n = (*env)->GetArrayLength(env, names);
    jint *c = counts == NULL ? NULL : (*env)->GetIntArrayElements(env, counts, NULL);
    size_t at = snprintf(to, size, "[");
    for (jsize i = 0; i < n && at < size; i++) {
        char name[1024];
        text(env, (jstring) (*env)->GetObjectArrayElement(env, names, i), name, sizeof name);
        if (c != NULL) at += snprintf(to + at, size - at, "%s%s:%d", i ? "," : "", name, c[i]);
        else at += snprintf(to + at, size - at, "%s%s", i ? "," : "", name);
    }
    if (at < size) snprintf(to + at, size - at, "]");
    if (c != NULL) (*env)->ReleaseIntArrayElements(env, counts, c, JNI_ABORT);
    return to;
}

#define BRIDGE(name) JNIEXPORT void JNICALL Java_com_callalin_patcher_JavaNXPatcher_##name
#define SIZES "%lld %lld %d %d %lld %lld %d %d"
#define SIZE_ARGS (long long) total, (long long) totalBytes, totalCount, totalDone, \
    (long long) terms, (long long) termsBytes, termsCount, termsDone
#define SIZE_PARAMS jlong total, jlong totalBytes, jint totalCount, jint totalDone, \
    jlong terms, jlong termsBytes, jint termsCount, jint termsDone

BRIDGE(nativePatcherInitResult)(JNIEnv *env, jclass c, jboolean suc, jint err, jstring msg) {
    char m[1024];
    add("PatcherInitResult %d %d %s", suc, err, text(env, msg, m, sizeof m));
}

BRIDGE(nativeCheckBuildResult)(JNIEnv *env, jclass c, jint suc, jint err, jstring msg) {
    char m[1024];
    add("CheckBuildResult %d %d %s", suc, err, text(env, msg, m, sizeof m));
}

BRIDGE(nativeCheckResourceResult)(JNIEnv *env, jclass c, SIZE_PARAMS, jint patchStatus, jobjectArray groupName,
                                  jintArray groupCount, jint targetVersion, jint err, jstring msg) {
    char m[1024], g[2048];
    add("CheckResourceResult " SIZES " %d %s %d %d %s", SIZE_ARGS, patchStatus,
        list(env, groupName, groupCount, g, sizeof g), targetVersion, err, text(env, msg, m, sizeof m));
}

BRIDGE(nativeCheckResourceProgress)(JNIEnv *env, jclass c, jint cur, jint total) {
    add("CheckResourceProgress %d %d", cur, total);
}

BRIDGE(nativeCheckPatchVersionResult)(JNIEnv *env, jclass c, jint suc, jint err, jstring msg) {
    char m[1024];
    add("CheckPatchVersionResult %d %d %s", suc, err, text(env, msg, m, sizeof m));
}

BRIDGE(nativeValidateResourceResult)(JNIEnv *env, jclass c, jint err, jstring msg) {
    char m[1024];
    add("ValidateResourceResult %d %s", err, text(env, msg, m, sizeof m));
}

BRIDGE(nativeValidateResourceProgress)(JNIEnv *env, jclass c, jint cur, jint total) {
    add("ValidateResourceProgress %d %d", cur, total);
}

BRIDGE(nativeCheckVersionOnResult)(JNIEnv *env, jclass c, SIZE_PARAMS, jint buildStatus, jint patchStatus) {
    add("CheckVersionOnResult " SIZES " %d %d", SIZE_ARGS, buildStatus, patchStatus);
}

BRIDGE(nativeCheckVersionOnError)(JNIEnv *env, jclass c, jint err, jstring msg) {
    char m[1024];
    add("CheckVersionOnError %d %s", err, text(env, msg, m, sizeof m));
}

BRIDGE(nativeCheckVersionOnProgress)(JNIEnv *env, jclass c, jint cur, jint total) {
    add("CheckVersionOnProgress %d %d", cur, total);
}

BRIDGE(nativeDownloadOnProgress)(JNIEnv *env, jclass c, SIZE_PARAMS, jint buildStatus, jint patchStatus) {
    add("DownloadOnProgress " SIZES " %d %d", SIZE_ARGS, buildStatus, patchStatus);
}

BRIDGE(nativeDownloadOnDownloaded)(JNIEnv *env, jclass c, jstring name, jstring path) {
    char n[1024], p[2048];
    add("DownloadOnDownloaded %s %s", text(env, name, n, sizeof n), text(env, path, p, sizeof p));
}

BRIDGE(nativeDownloadOnComplete)(JNIEnv *env, jclass c, jobjectArray names, jobjectArray paths) {
    char n[2048];
    add("DownloadOnComplete %s", list(env, names, NULL, n, sizeof n));
}

BRIDGE(nativeDownloadOnStop)(JNIEnv *env, jclass c) {
    add("DownloadOnStop");
}

BRIDGE(nativeDownloadOnError)(JNIEnv *env, jclass c, jint err, jstring msg, jint fileCount, jlong fileSize) {
    char m[1024];
    add("DownloadOnError %d %s %d %lld", err, text(env, msg, m, sizeof m), fileCount, (long long) fileSize);
}

BRIDGE(nativeNewOnFileDownloaded)(JNIEnv *env, jclass c, jstring name, jstring path) {
    char n[1024], p[2048];
    add("NewOnFileDownloaded %s %s", text(env, name, n, sizeof n), text(env, path, p, sizeof p));
}

BRIDGE(nativeNewOnDownloadProgress)(JNIEnv *env, jclass c, SIZE_PARAMS) {
    add("NewOnDownloadProgress " SIZES, SIZE_ARGS);
}

BRIDGE(nativeNewOnComplete)(JNIEnv *env, jclass c, jobjectArray names, jobjectArray paths, jint status, jint err,
                            jstring msg) {
    char n[2048], m[1024];
    add("NewOnComplete %s %d %d %s", list(env, names, NULL, n, sizeof n), status, err, text(env, msg, m, sizeof m));
}

/* the lines kept since the last call, in order */
JNIEXPORT jobjectArray JNICALL Java_example_PatcherEngine_takeLines(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jobjectArray taken = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, taken, i, (*env)->NewStringUTF(env, lines[i]));
        free(lines[i]);
    }
    count = 0;
    pthread_mutex_unlock(&lock);
    return taken;
}
