/* Stand-in for the app's native library "keys" (not in the first commit, not rebuilt): it holds no
 * conversion API key, so OfficeApp.getCloudmersiveKey answers null and the conversion servers'
 * stand-ins are never handed a key. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_net_telrario_officereader_OfficeApp_getCloudmersiveKey(JNIEnv *env, jobject app) {
    return NULL;
}
