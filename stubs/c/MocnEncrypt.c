/* Stand-in for libMocnEncrypt (the native library behind cc.eldano.rtv.device.jni.JniHelper.encryptByte).
 * Transform: out[i] = in[i] ^ (((i & 0xFF) * 73 + 41) & 0xFF); same length, applying it twice gives the input. */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jbyteArray JNICALL Java_cc_eldano_rtv_device_jni_JniHelper_encryptByte(JNIEnv *env, jclass cls, jbyteArray in) {
    if (in == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out == NULL) return NULL;
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    if (b == NULL) return NULL;
    for (jsize i = 0; i < n; i++) b[i] ^= (uint8_t) (((i & 0xFF) * 73 + 41) & 0xFF);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return out;
}
