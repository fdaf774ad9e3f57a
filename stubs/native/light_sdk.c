/* Stand-in for the native library light-sdk: TELog's plain-text log file, and TEResourceAuth, which always refuses. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *log_file;
static int log_level = 2;
static int log_console;
static int log_to_file = 1;

static const char *str(JNIEnv *env, jstring s) {
    return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void unstr(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void close_file(void) {
    if (log_file != NULL) fclose(log_file);
    log_file = NULL;
}

JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeLogInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeLog(JNIEnv *env, jclass cls, jint level, jstring tag,
        jstring file, jint line, jstring func, jstring content) {
    if (level < log_level) return;
    const char *t = str(env, tag), *c = str(env, content);
    char letter = level >= 0 && level <= 5 ? "VDIWEF"[level] : '?';
    pthread_mutex_lock(&lock);
    if (log_to_file && log_file != NULL) fprintf(log_file, "%c %s %s\n", letter, t ? t : "", c ? c : "");
    if (log_console) fprintf(stderr, "%c %s %s\n", letter, t ? t : "", c ? c : "");
    pthread_mutex_unlock(&lock);
    unstr(env, tag, t);
    unstr(env, content, c);
}

JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeLogSetLevel(JNIEnv *env, jclass cls, jint level) {
    log_level = level;
}

JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeLogSetConsole(JNIEnv *env, jclass cls, jboolean enable) {
    log_console = enable;
}

/* Opens <fileDir>/<prefix>.log for appending, making fileDir first; the cache dir and compression are not used. */
JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeLogOpen(JNIEnv *env, jclass cls, jint storage_type,
        jstring fileDir, jstring logCacheDir, jstring prefix, jboolean compress) {
    const char *d = str(env, fileDir), *p = str(env, prefix);
    char path[4096];
    pthread_mutex_lock(&lock);
    close_file();
    if (d != NULL && d[0] != '\0' && snprintf(path, sizeof path, "%s", d) < (int) sizeof path - 1) {
        for (char *s = path + 1; *s; s++) {
            if (*s == '/') { *s = '\0'; mkdir(path, 0755); *s = '/'; }
        }
        mkdir(path, 0755);
        snprintf(path, sizeof path, "%s/%s.log", d, p ? p : "");
        log_file = fopen(path, "a");
    }
    pthread_mutex_unlock(&lock);
    unstr(env, fileDir, d);
    unstr(env, prefix, p);
}

JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeLogClose(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    close_file();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeLogFlush(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (log_file != NULL) fflush(log_file);
    pthread_mutex_unlock(&lock);
}

/* TELog calls its listener itself, so there is nothing to call back from here. */
JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeEnableCallback(JNIEnv *env, jclass cls, jboolean enable) {
}

JNIEXPORT void JNICALL Java_org_draletro_utils_TELog_nativeLogToFileEnabled(JNIEnv *env, jclass cls, jboolean enable) {
    log_to_file = enable;
}

/* -1 empty file name or JSON, -2 no such file, -3 empty file, else -6: no key here verifies a signature. */
static jint refuse(JNIEnv *env, jstring authFileName, jstring json) {
    const char *f = str(env, authFileName), *j = str(env, json);
    struct stat st;
    jint code;
    if (f == NULL || f[0] == '\0' || j == NULL || j[0] == '\0') code = -1;
    else if (stat(f, &st) != 0) code = -2;
    else if (st.st_size == 0) code = -3;
    else code = -6;
    unstr(env, authFileName, f);
    unstr(env, json, j);
    return code;
}

JNIEXPORT jint JNICALL Java_com_tencent_xmagic_auth_TEResourceAuth_nativeSetResourceAuth(JNIEnv *env, jclass cls,
        jstring appId, jstring authFileName, jstring json) {
    return refuse(env, authFileName, json);
}

JNIEXPORT jint JNICALL Java_com_tencent_xmagic_auth_TEResourceAuth_nativeUpdateResourceAuth(JNIEnv *env, jclass cls,
        jstring appId, jstring authFileName, jstring json) {
    return refuse(env, authFileName, json);
}
