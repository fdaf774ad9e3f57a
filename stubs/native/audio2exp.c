/* Stand-in for the native library audio2exp: jawOpen from the loudness of the input, no model. */
#include <jni.h>
#include <math.h>
#include <sys/stat.h>

#define WEIGHTS 52
#define JAW_OPEN 17

JNIEXPORT jint JNICALL Java_com_tencent_xmagic_audio2exp_Audio2ExpNativeLib_nativeInit(JNIEnv *env, jobject self, jstring path) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    int ok = stat(p, &st) == 0 && S_ISDIR(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_tencent_xmagic_audio2exp_Audio2ExpNativeLib_nativeRelease(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jfloatArray JNICALL Java_com_tencent_xmagic_audio2exp_Audio2ExpNativeLib_nativeParseAudio(JNIEnv *env, jobject self, jfloatArray audio) {
    float w[WEIGHTS] = {0};
    jsize n = audio == NULL ? 0 : (*env)->GetArrayLength(env, audio);
    if (n > 0) {
        jfloat *pcm = (*env)->GetFloatArrayElements(env, audio, NULL);
        double sum = 0;
        for (jsize i = 0; i < n; i++) sum += (double) pcm[i] * pcm[i];
        (*env)->ReleaseFloatArrayElements(env, audio, pcm, JNI_ABORT);
        w[JAW_OPEN] = (float) fmin(1.0, 4.0 * sqrt(sum / n));
    }
    jfloatArray out = (*env)->NewFloatArray(env, WEIGHTS);
    (*env)->SetFloatArrayRegion(env, out, 0, WEIGHTS, w);
    return out;
}

JNIEXPORT void JNICALL Java_com_tencent_xmagic_audio2exp_Audio2ExpNativeLib_nativeBindInfo(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_tencent_xmagic_audio2exp_Audio2ExpNativeLib_nativeCreateObj(JNIEnv *env, jobject self) {
}
