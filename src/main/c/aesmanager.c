/*
 * Native library "aesmanager": JNI bindings of com.draterex.chestnutvpn.api.JniManager.
 *
 * encrypt/decrypt/decryptTun are the wire encoding of requests, replies and downloaded
 * configurations: AES-128-CBC with PKCS#7 padding under the key and IV below, then Base64.
 * encrypt returns the URL-safe alphabet ('-' and '_', with '=' padding); decrypt and decryptTun
 * take the standard alphabet ('+' and '/'), ignoring whitespace. Text is UTF-8 on both sides.
 * A failure (bad Base64, bad padding) gives an empty string.
 *
 * The key and IV are a plain development pair, not a secret.
 *
 * The four get...Tun functions return an empty string: they held data that is not part of this
 * library.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

static const unsigned char AES_KEY[16] = "aesmanager-dev-k";
static const unsigned char AES_IV[16] = "aesmanager-dev-i";

static const char B64_STD[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static const char B64_URL[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

/* AES-128-CBC with PKCS#7 padding; returns the output length or -1. out holds len + 16 bytes. */
static int aes_cbc(int enc, const unsigned char *in, int len, unsigned char *out)
{
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int n = 0, total = -1;
    if (ctx == NULL)
        return -1;
    if (EVP_CipherInit_ex(ctx, EVP_aes_128_cbc(), NULL, AES_KEY, AES_IV, enc) == 1
            && EVP_CipherUpdate(ctx, out, &n, in, len) == 1) {
        total = n;
        if (EVP_CipherFinal_ex(ctx, out + total, &n) == 1)
            total += n;
        else
            total = -1;
    }
    EVP_CIPHER_CTX_free(ctx);
    return total;
}

/* Base64 with the given alphabet and '=' padding; the result is NUL-terminated, or NULL. */
static char *b64_encode(const unsigned char *in, int len, const char *alphabet)
{
    char *out = malloc(((size_t) len + 2) / 3 * 4 + 1);
    int i, o = 0;
    if (out == NULL)
        return NULL;
    for (i = 0; i + 2 < len; i += 3) {
        unsigned v = (in[i] << 16) | (in[i + 1] << 8) | in[i + 2];
        out[o++] = alphabet[(v >> 18) & 63];
        out[o++] = alphabet[(v >> 12) & 63];
        out[o++] = alphabet[(v >> 6) & 63];
        out[o++] = alphabet[v & 63];
    }
    if (len - i == 1) {
        unsigned v = in[i] << 16;
        out[o++] = alphabet[(v >> 18) & 63];
        out[o++] = alphabet[(v >> 12) & 63];
        out[o++] = '=';
        out[o++] = '=';
    } else if (len - i == 2) {
        unsigned v = (in[i] << 16) | (in[i + 1] << 8);
        out[o++] = alphabet[(v >> 18) & 63];
        out[o++] = alphabet[(v >> 12) & 63];
        out[o++] = alphabet[(v >> 6) & 63];
        out[o++] = '=';
    }
    out[o] = '\0';
    return out;
}

static int b64_value(char c)
{
    const char *p;
    if (c == '\0')
        return -1;
    p = strchr(B64_STD, c);
    return p == NULL ? -1 : (int) (p - B64_STD);
}

/* Decodes standard Base64, skipping whitespace; returns the length or -1. out holds len bytes. */
static int b64_decode(const char *in, int len, unsigned char *out)
{
    unsigned v = 0;
    int bits = 0, o = 0, i, padding = 0;
    for (i = 0; i < len; i++) {
        char c = in[i];
        int d;
        if (c == ' ' || c == '\n' || c == '\r' || c == '\t')
            continue;
        if (c == '=') {
            padding++;
            continue;
        }
        if (padding > 0)
            return -1;
        d = b64_value(c);
        if (d < 0)
            return -1;
        v = (v << 6) | (unsigned) d;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (unsigned char) ((v >> bits) & 0xff);
        }
    }
    if (padding > 2 || bits >= 6)
        return -1;
    return o;
}

/* The UTF-8 bytes of a Java string (String.getBytes("UTF-8")), or NULL. */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes;
    jstring charset;
    jbyteArray bytes;
    if (cls == NULL)
        return NULL;
    getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    charset = (*env)->NewStringUTF(env, "UTF-8");
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, charset);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return bytes;
}

/* new String(data, "UTF-8"); malformed input becomes replacement characters. */
static jstring utf8_string(JNIEnv *env, const unsigned char *data, int len)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init;
    jbyteArray bytes;
    jstring charset, result;
    if (cls == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    bytes = (*env)->NewByteArray(env, len);
    if (bytes == NULL)
        return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) data);
    charset = (*env)->NewStringUTF(env, "UTF-8");
    result = (jstring) (*env)->NewObject(env, cls, init, bytes, charset);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, cls);
    return result;
}

static jstring empty_string(JNIEnv *env)
{
    return (*env)->NewStringUTF(env, "");
}

static jstring encrypt_string(JNIEnv *env, jstring input)
{
    jbyteArray bytes;
    jsize len;
    unsigned char *plain, *cipher;
    char *text;
    int n;
    jstring result;

    if (input == NULL)
        return empty_string(env);
    bytes = utf8_bytes(env, input);
    if (bytes == NULL)
        return NULL;
    len = (*env)->GetArrayLength(env, bytes);
    plain = malloc((size_t) len + 1);
    cipher = malloc((size_t) len + 16);
    if (plain == NULL || cipher == NULL) {
        free(plain);
        free(cipher);
        return empty_string(env);
    }
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) plain);
    n = aes_cbc(1, plain, len, cipher);
    text = n < 0 ? NULL : b64_encode(cipher, n, B64_URL);
    result = text == NULL ? empty_string(env) : (*env)->NewStringUTF(env, text);
    free(text);
    free(plain);
    free(cipher);
    return result;
}

static jstring decrypt_string(JNIEnv *env, jstring input)
{
    const char *text;
    int len, n;
    unsigned char *cipher, *plain;
    jstring result;

    if (input == NULL)
        return empty_string(env);
    text = (*env)->GetStringUTFChars(env, input, NULL);
    if (text == NULL)
        return NULL;
    len = (int) strlen(text);
    cipher = malloc((size_t) len + 1);
    plain = malloc((size_t) len + 16);
    if (cipher == NULL || plain == NULL) {
        free(cipher);
        free(plain);
        (*env)->ReleaseStringUTFChars(env, input, text);
        return empty_string(env);
    }
    n = b64_decode(text, len, cipher);
    (*env)->ReleaseStringUTFChars(env, input, text);
    if (n > 0)
        n = aes_cbc(0, cipher, n, plain);
    else
        n = -1;
    result = n < 0 ? empty_string(env) : utf8_string(env, plain, n);
    free(cipher);
    free(plain);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_draterex_chestnutvpn_api_JniManager_encrypt(JNIEnv *env, jclass cls, jstring input)
{
    return encrypt_string(env, input);
}

JNIEXPORT jstring JNICALL
Java_com_draterex_chestnutvpn_api_JniManager_decrypt(JNIEnv *env, jclass cls, jstring input)
{
    return decrypt_string(env, input);
}

JNIEXPORT jstring JNICALL
Java_com_draterex_chestnutvpn_api_JniManager_decryptTun(JNIEnv *env, jclass cls, jstring input)
{
    return decrypt_string(env, input);
}

JNIEXPORT jstring JNICALL
Java_com_draterex_chestnutvpn_api_JniManager_getW001Tun(JNIEnv *env, jclass cls)
{
    return empty_string(env);
}

JNIEXPORT jstring JNICALL
Java_com_draterex_chestnutvpn_api_JniManager_getN01Tun(JNIEnv *env, jclass cls)
{
    return empty_string(env);
}

JNIEXPORT jstring JNICALL
Java_com_draterex_chestnutvpn_api_JniManager_getR002Tun(JNIEnv *env, jclass cls)
{
    return empty_string(env);
}

JNIEXPORT jstring JNICALL
Java_com_draterex_chestnutvpn_api_JniManager_getC003Tun(JNIEnv *env, jclass cls)
{
    return empty_string(env);
}
