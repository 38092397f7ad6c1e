/* Stand-in for the network probe's JNI wrapper (libnxping-wrapper), which is not served: only the functions
 * NXPingBridge declares. It sends no probe: report() decides by the sample rate (percent) whether the host is
 * sampled, and getResult() gives that report as JSON with nothing measured (no packets sent, all_succeeded false). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static char package_name[256], identifier[256], result[1024] = "{}";

static void copy(JNIEnv *env, jstring s, char *to, size_t size) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(to, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_callalin_platform_network_ping_NXPingBridge_init(JNIEnv *env, jclass cls,
                                                                               jstring packageName, jstring id) {
    copy(env, packageName, package_name, sizeof package_name);
    copy(env, id, identifier, sizeof identifier);
    srand((unsigned) time(NULL));
}

JNIEXPORT jint JNICALL Java_com_callalin_platform_network_ping_NXPingBridge_report(JNIEnv *env, jclass cls,
                                                                                 jstring host, jfloat sampleRate) {
    char h[256];
    copy(env, host, h, sizeof h);
    int sampled = rand() % 10000 < (int) (sampleRate * 100);
    snprintf(result, sizeof result,
             "{\"report_type\":\"icmp\",\"log_type\":\"ping\",\"module_version\":\"stand-in\",\"model\":\"\","
             "\"http_resource\":\"\",\"os\":\"android\",\"project_id\":\"%s\",\"identifier\":\"%s\",\"host\":\"%s\","
             "\"sample_rate\":%.2f,\"sampled\":%d,\"sent\":0,\"received\":0,\"all_succeeded\":false}",
             package_name, identifier, h, sampleRate, sampled);
    return sampled;
}

JNIEXPORT jstring JNICALL Java_com_callalin_platform_network_ping_NXPingBridge_getResult(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, result);
}
