/*
 * The keys library that AppConfig loads: each native returns its value in Base64, which AppConfig
 * decodes. They are the backend's token, the pin of its certificate (Base64 of the SHA-256 of its
 * public key) and the backend's URLs.
 */
#include <jni.h>

#define KEY(name, value) \
    JNIEXPORT jstring JNICALL Java_com_obmevio_luxuryvpn_utilities_app_AppConfig_##name(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, value); \
    }

KEY(getAppToken, "bHgtN2YzYzlhMWU1MmI4NGQwNg==")
KEY(getAppPin, "YWtuRVFCUldYc1JEOC9QZGNFbFk4WmN4cXdhOUI4M1kwcEJUVWgyR0ZRdz0=")
KEY(getRandomBaseUrl, "aHR0cHM6Ly9iYWNrZW5kLmx1eHVyeXZwbi50ZXN0OjE4NDQzL2FwaS9yYW5kb20=")
KEY(getLocationBaseUrl, "aHR0cHM6Ly9iYWNrZW5kLmx1eHVyeXZwbi50ZXN0OjE4NDQzL2FwaS9ieWxvY2F0aW9uP2xvY2F0aW9uPQ==")
KEY(getIp, "aHR0cHM6Ly9iYWNrZW5kLmx1eHVyeXZwbi50ZXN0OjE4NDQzL2lw")
