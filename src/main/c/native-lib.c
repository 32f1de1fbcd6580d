/*
 * The app's configuration, handed to the Java side as Base64 text (each getter's caller decodes it).
 * BACKEND_URL is the backend's base URL, a build setting (pom.xml: backend.url).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring encoded(JNIEnv *env, const char *text) {
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(text), o = 0;
    char *out = malloc(4 * ((n + 2) / 3) + 1);
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) text[i] << 16;
        if (i + 1 < n) v |= (unsigned char) text[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) text[i + 2];
        out[o++] = table[(v >> 18) & 63];
        out[o++] = table[(v >> 12) & 63];
        out[o++] = i + 1 < n ? table[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? table[v & 63] : '=';
    }
    out[o] = 0;
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

#define VALUE(cls, name, text) \
    JNIEXPORT jstring JNICALL Java_com_dalvonor_makemyvideostatus_##cls##_##name(JNIEnv *env, jobject self) { \
        return encoded(env, text); \
    }

/* SplashActivity: the share text, the request key's two parts, the base URL and the render settings. */
VALUE(SplashActivity, getstring12, "Make your own video status with your photos and share it with your friends!")
VALUE(SplashActivity, getstringone, "status")
VALUE(SplashActivity, getstringtwo, "maker")
VALUE(SplashActivity, getstringthree, BACKEND_URL)
VALUE(SplashActivity, getstring1, "part")
VALUE(SplashActivity, getstring2, "mp4")
VALUE(SplashActivity, getstring3, "frame%04d.jpg")
VALUE(SplashActivity, getstring4, "mask")
VALUE(SplashActivity, getstring5, "0.01")
VALUE(SplashActivity, getstring6, "1.0")
VALUE(SplashActivity, getstring7, "10.0")
VALUE(SplashActivity, getstring8, "0.5")
VALUE(SplashActivity, getstring9, "0.05")
VALUE(SplashActivity, getstring10, "0.1")
VALUE(SplashActivity, getstring11, "2.4")
VALUE(SplashActivity, getstring13, "slides")
VALUE(SplashActivity, getstring14, "0")
VALUE(SplashActivity, getstring15, "video")
VALUE(SplashActivity, getstring16, "trans")

/* Constants: the five folders under external storage. */
VALUE(Constants, getstringfour, "MakeMyVideoStatus/Templates")
VALUE(Constants, getstringfive, "MakeMyVideoStatus/.slides")
VALUE(Constants, getstringsix, "MakeMyVideoStatus/.frames")
VALUE(Constants, getstringseven, "MakeMyVideoStatus/Shared")
VALUE(Constants, getstringeight, "MakeMyVideoStatus/Creations")

/* The overlay images' URL prefix. */
VALUE(HomeDataAdapter, getstringnine, BACKEND_URL "files/trans/")
VALUE(VideoPActivity, getstringnine_1for_1videopact, BACKEND_URL "files/trans/")
