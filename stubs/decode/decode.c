/*
 * Stand-in for the native library "decode" that com.android.bratevel.AndroidCode loads; the real
 * one can't be had. os derives a device key from the device id, gs gives the current time, and a
 * downloaded file is protected by XOR-ing its head with the device key: optp protects it after the
 * download, op toggles that protection (the reader calls it before opening and after closing).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

#define PROTECTED_BYTES 4096

static long toggle(JNIEnv *env, jstring jfile, jstring jkey) {
    const char *file = (*env)->GetStringUTFChars(env, jfile, 0);
    const char *key = (*env)->GetStringUTFChars(env, jkey, 0);
    size_t keylen = strlen(key);
    long done = -1;
    FILE *f = fopen(file, "r+b");
    if (f != NULL && keylen > 0) {
        unsigned char buf[PROTECTED_BYTES];
        size_t n = fread(buf, 1, sizeof buf, f);
        for (size_t i = 0; i < n; i++) {
            buf[i] ^= (unsigned char) key[i % keylen];
        }
        fseek(f, 0, SEEK_SET);
        done = fwrite(buf, 1, n, f) == n ? (long) n : -1;
    }
    if (f != NULL) {
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, jfile, file);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return done;
}

JNIEXPORT jstring JNICALL Java_com_android_bratevel_AndroidCode_gs(JNIEnv *env, jobject self) {
    struct timeval tv;
    char out[32];
    gettimeofday(&tv, NULL);
    snprintf(out, sizeof out, "%lld", (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000);
    return (*env)->NewStringUTF(env, out);
}

/* FNV-1a of the device id, as 16 hex digits. */
JNIEXPORT jstring JNICALL Java_com_android_bratevel_AndroidCode_os(JNIEnv *env, jobject self, jstring jid) {
    const char *id = (*env)->GetStringUTFChars(env, jid, 0);
    unsigned long long h = 1469598103934665603ULL;
    char out[17];
    for (const char *p = id; *p; p++) {
        h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    }
    (*env)->ReleaseStringUTFChars(env, jid, id);
    snprintf(out, sizeof out, "%016llx", h);
    return (*env)->NewStringUTF(env, out);
}

/* optp(file, time, key): protects the file with the key; returns the bytes changed, -1 on failure. */
JNIEXPORT jlong JNICALL Java_com_android_bratevel_AndroidCode_optp(JNIEnv *env, jobject self,
        jstring jfile, jstring jtime, jstring jkey) {
    return toggle(env, jfile, jkey);
}

/* op(file, key): toggles the protection. */
JNIEXPORT jlong JNICALL Java_com_android_bratevel_AndroidCode_op(JNIEnv *env, jobject self,
        jstring jfile, jstring jkey) {
    return toggle(env, jfile, jkey);
}
