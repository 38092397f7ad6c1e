/* Stand-in for the network probe library (libnxping), which is not served. The real one measures the hosts; this
 * one holds no probe, so there is nothing here but the library that the wrapper stand-in sits beside. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
