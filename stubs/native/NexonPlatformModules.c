/* Stand-in for the livestream native module (libNexonPlatformModules), which is not served: only the JNI functions
 * NXPLivestreamAndroid declares. There is no livestream server on this machine: the module keeps its state in memory,
 * answers success (1), and delivers back, from its own thread as the real module does, one event for each stream
 * subscribed (named as the stream, with the subscribe body) and one message for each SDK target subscribed
 * ("im::sdk_event::<target>", "{}"). A token attached is reported through the auth-change callback. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *vm;
static jobject module; /* the NXPLivestreamAndroid object */
static int active, has_auth, config_done;

struct delivery { const char *method; char *a; char *b; };

static char *copy(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void *deliver(void *arg) {
    struct delivery *d = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    jclass cls = (*env)->GetObjectClass(env, module);
    jmethodID m = (*env)->GetMethodID(env, cls, d->method, "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring a = (*env)->NewStringUTF(env, d->a), b = (*env)->NewStringUTF(env, d->b);
    (*env)->CallVoidMethod(env, module, m, a, b);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*vm)->DetachCurrentThread(vm);
    free(d->a); free(d->b); free(d);
    return NULL;
}

static void post(const char *method, char *a, char *b) {
    struct delivery *d = malloc(sizeof *d);
    d->method = method; d->a = a; d->b = b;
    pthread_t t;
    pthread_create(&t, NULL, deliver, d);
    pthread_detach(t);
}

#define F(name) Java_com_callalin_platform_inface_livestream_NXPLivestreamAndroid_##name

JNIEXPORT void JNICALL F(Initialize)(JNIEnv *env, jobject self) {
    (*env)->GetJavaVM(env, &vm);
    if (module == NULL) module = (*env)->NewGlobalRef(env, self);
}

JNIEXPORT jint JNICALL F(ConfigSetup)(JNIEnv *env, jobject self, jstring gid, jstring hwid, jstring deviceType,
                                      jstring platformType, jstring appPackageName, jstring environment) {
    config_done = (*env)->GetStringUTFLength(env, gid) > 0;
    return config_done;
}

JNIEXPORT jint JNICALL F(AttachAuth)(JNIEnv *env, jobject self, jstring authType, jstring authValue) {
    if ((*env)->GetStringUTFLength(env, authType) == 0) return 0;
    has_auth = (*env)->GetStringUTFLength(env, authValue) > 0;
    return 1;
}

JNIEXPORT void JNICALL F(SetLocale)(JNIEnv *env, jobject self, jstring locale) {}
JNIEXPORT void JNICALL F(SetCountry)(JNIEnv *env, jobject self, jstring country) {}
JNIEXPORT void JNICALL F(RegisterListener)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL F(RegisterSdkTargetListener)(JNIEnv *env, jobject self) {}

/* The auth state of the last AttachAuth goes to the listener just registered. */
JNIEXPORT void JNICALL F(RegisterChangedAuthListener)(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "liveStreamChangedAuthCallbackFunc", "(I)V");
    (*env)->CallVoidMethod(env, self, m, (jint) has_auth);
}

JNIEXPORT void JNICALL F(Connect)(JNIEnv *env, jobject self) { active = config_done; }
JNIEXPORT void JNICALL F(Disconnect)(JNIEnv *env, jobject self) { active = 0; }
JNIEXPORT jint JNICALL F(IsActive)(JNIEnv *env, jobject self) { return active; }
JNIEXPORT jint JNICALL F(HasAuth)(JNIEnv *env, jobject self) { return has_auth; }

JNIEXPORT jint JNICALL F(NotifyConnectGame)(JNIEnv *env, jobject self, jstring gid, jstring worldId, jstring channelId) {
    return active && (*env)->GetStringUTFLength(env, worldId) > 0;
}

JNIEXPORT jint JNICALL F(SubscribeStream)(JNIEnv *env, jobject self, jstring streamName, jstring bodyJson) {
    if (!active || (*env)->GetStringUTFLength(env, streamName) == 0) return 0;
    post("liveStreamEventCallbackFunc", copy(env, streamName), copy(env, bodyJson));
    return 1;
}

JNIEXPORT jint JNICALL F(UnsubscribeStream)(JNIEnv *env, jobject self, jstring streamName, jstring bodyJson) {
    return active && (*env)->GetStringUTFLength(env, streamName) > 0;
}

JNIEXPORT jint JNICALL F(SubscribeStreamSdkTarget)(JNIEnv *env, jobject self, jstring streamName) {
    if ((*env)->GetStringUTFLength(env, streamName) == 0) return 0;
    char *target = copy(env, streamName);
    char *name = malloc(strlen(target) + 16);
    strcpy(name, "im::sdk_event::");
    strcat(name, target);
    free(target);
    post("liveStreamSdkTargetCallbackFunc", name, strdup("{}"));
    return 1;
}
