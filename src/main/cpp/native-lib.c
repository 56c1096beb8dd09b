/*
 * native-lib: the JNI side of SoundEngine (aubio pitch, onset and level detectors) and of
 * SimpleLame (LAME MP3 encoding, hip_ MP3 decoding to WAV).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <aubio/aubio.h>
#include <lame/lame.h>

#define DETECTORS 7

/* Names in the order of SoundEngine's pitchArry and onsetArry; they are also the JSON keys. */
static const char *pitchNames[DETECTORS] = {"yin", "yinfast", "yinfft", "schmitt", "fcomb", "specacf", "mcomb"};
static const char *onsetNames[DETECTORS] = {"default", "complex", "phase", "wphase", "mkl", "kl", "old_default"};

/* The detectors are shared by the capture thread and the file analysis thread. */
static pthread_mutex_t detectorLock = PTHREAD_MUTEX_INITIALIZER;

static jfieldID field(JNIEnv *env, jobject thiz, const char *name) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), name, "J");
}

static void *getPtr(JNIEnv *env, jobject thiz, const char *name) {
    return (void *) (intptr_t) (*env)->GetLongField(env, thiz, field(env, thiz, name));
}

static void setPtr(JNIEnv *env, jobject thiz, const char *name, void *p) {
    (*env)->SetLongField(env, thiz, field(env, thiz, name), (jlong) (intptr_t) p);
}

/* Frees the detectors; ptr (the output vector) is 0 while none exist. */
static void freeDetectors(JNIEnv *env, jobject thiz) {
    char name[16];
    if (getPtr(env, thiz, "ptr") == NULL) return;
    for (int i = 0; i < DETECTORS; i++) {
        snprintf(name, sizeof name, "pitch%d", i);
        if (getPtr(env, thiz, name)) del_aubio_pitch(getPtr(env, thiz, name));
        setPtr(env, thiz, name, NULL);
        snprintf(name, sizeof name, "onset%d", i);
        if (getPtr(env, thiz, name)) del_aubio_onset(getPtr(env, thiz, name));
        setPtr(env, thiz, name, NULL);
    }
    del_fvec(getPtr(env, thiz, "input"));
    del_fvec(getPtr(env, thiz, "ptr"));
    setPtr(env, thiz, "input", NULL);
    setPtr(env, thiz, "ptr", NULL);
}

JNIEXPORT void JNICALL
Java_com_example_aigxsoundengine_SoundEngine_initDetector(JNIEnv *env, jobject thiz, jint sampleRate,
                                                          jint bufSize, jint hopSize) {
    char name[16];
    pthread_mutex_lock(&detectorLock);
    freeDetectors(env, thiz);
    for (int i = 0; i < DETECTORS; i++) {
        aubio_pitch_t *pitch = new_aubio_pitch(pitchNames[i], bufSize, hopSize, sampleRate);
        if (pitch) aubio_pitch_set_unit(pitch, "Hz");
        snprintf(name, sizeof name, "pitch%d", i);
        setPtr(env, thiz, name, pitch);
        snprintf(name, sizeof name, "onset%d", i);
        setPtr(env, thiz, name, new_aubio_onset(onsetNames[i], bufSize, hopSize, sampleRate));
    }
    setPtr(env, thiz, "input", new_fvec(hopSize));
    setPtr(env, thiz, "ptr", new_fvec(1));
    pthread_mutex_unlock(&detectorLock);
}

static double orElse(double v, double otherwise) {
    return isfinite(v) ? v : otherwise;
}

/* Runs each detector whose entry is not 0 on one hop; returns {"name":value,...,"volume":dB,}. */
JNIEXPORT jstring JNICALL
Java_com_example_aigxsoundengine_SoundEngine_soundDetector(JNIEnv *env, jobject thiz, jintArray pitchArry,
                                                           jintArray onsetArry, jfloatArray sndData) {
    char json[1024] = "{", name[16];
    size_t n = 1;
    jint pitchOn[DETECTORS], onsetOn[DETECTORS];
    (*env)->GetIntArrayRegion(env, pitchArry, 0, DETECTORS, pitchOn);
    (*env)->GetIntArrayRegion(env, onsetArry, 0, DETECTORS, onsetOn);
    pthread_mutex_lock(&detectorLock);
    fvec_t *in = getPtr(env, thiz, "input"), *out = getPtr(env, thiz, "ptr");
    if (in && out) {
        jsize len = (*env)->GetArrayLength(env, sndData);
        fvec_zeros(in);
        (*env)->GetFloatArrayRegion(env, sndData, 0, len < (jsize) in->length ? len : (jsize) in->length, in->data);
        for (int i = 0; i < DETECTORS; i++) {
            snprintf(name, sizeof name, "pitch%d", i);
            aubio_pitch_t *pitch = getPtr(env, thiz, name);
            if (pitchOn[i] && pitch) {
                aubio_pitch_do(pitch, in, out);
                n += snprintf(json + n, sizeof json - n, "\"%s\":%.3f,", pitchNames[i], orElse(out->data[0], 0));
            }
        }
        for (int i = 0; i < DETECTORS; i++) {
            snprintf(name, sizeof name, "onset%d", i);
            aubio_onset_t *onset = getPtr(env, thiz, name);
            if (onsetOn[i] && onset) {
                aubio_onset_do(onset, in, out);
                n += snprintf(json + n, sizeof json - n, "\"%s\":%d,", onsetNames[i], out->data[0] > 0 ? 1 : 0);
            }
        }
        /* Silence has no finite level; -120 dB is below any 16-bit signal. */
        n += snprintf(json + n, sizeof json - n, "\"volume\":%.3f,", orElse(aubio_db_spl(in), -120));
    }
    pthread_mutex_unlock(&detectorLock);
    snprintf(json + n, sizeof json - n, "}");
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT void JNICALL
Java_com_example_aigxsoundengine_SoundEngine_cleanDetector(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&detectorLock);
    freeDetectors(env, thiz);
    pthread_mutex_unlock(&detectorLock);
}

/* The Java API is static, so the encoder is one global. */
static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL
Java_com_example_aigxsoundengine_SimpleLame_createLame(JNIEnv *env, jclass cls, jint inSampleRate, jint outChannel,
                                                       jint outSampleRate, jint outBitrate, jint quality) {
    if (lame) lame_close(lame);
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, outChannel);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL
Java_com_example_aigxsoundengine_SimpleLame_encode(JNIEnv *env, jclass cls, jshortArray left, jshortArray right,
                                                   jint samples, jbyteArray mp3buf) {
    if (!lame) return -1;
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int written = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return written;
}

static void putLE(unsigned char *p, unsigned v, int bytes) {
    for (int i = 0; i < bytes; i++) p[i] = (v >> (8 * i)) & 0xff;
}

static void writeWavHeader(FILE *f, int sampleRate, int channels, unsigned dataLen) {
    unsigned char h[44];
    memcpy(h, "RIFF\0\0\0\0WAVEfmt ", 16);
    putLE(h + 4, dataLen + 36, 4);
    putLE(h + 16, 16, 4);
    putLE(h + 20, 1, 2);
    putLE(h + 22, channels, 2);
    putLE(h + 24, sampleRate, 4);
    putLE(h + 28, sampleRate * channels * 2, 4);
    putLE(h + 32, channels * 2, 2);
    putLE(h + 34, 16, 2);
    memcpy(h + 36, "data", 4);
    putLE(h + 40, dataLen, 4);
    fseek(f, 0, SEEK_SET);
    fwrite(h, 1, sizeof h, f);
}

JNIEXPORT jboolean JNICALL
Java_com_example_aigxsoundengine_SimpleLame_nmp3ToWav(JNIEnv *env, jclass cls, jstring mp3Path, jstring wavPath) {
    const char *mp3Name = (*env)->GetStringUTFChars(env, mp3Path, NULL);
    const char *wavName = (*env)->GetStringUTFChars(env, wavPath, NULL);
    FILE *mp3 = fopen(mp3Name, "rb");
    FILE *wav = mp3 ? fopen(wavName, "wb") : NULL;
    unsigned dataLen = 0;
    mp3data_struct info = {0};
    if (wav) {
        static short left[1152 * 64], right[1152 * 64], pcm[1152 * 128];
        unsigned char buf[512];
        size_t len;
        hip_t hip = hip_decode_init();
        fseek(wav, 44, SEEK_SET);
        while ((len = fread(buf, 1, sizeof buf, mp3)) > 0) {
            int samples = hip_decode_headers(hip, buf, len, left, right, &info);
            int channels = info.stereo == 2 ? 2 : 1;
            for (int i = 0; i < samples; i++) {
                pcm[i * channels] = left[i];
                if (channels == 2) pcm[i * 2 + 1] = right[i];
            }
            if (samples > 0) dataLen += fwrite(pcm, 2 * channels, samples, wav) * 2 * channels;
        }
        hip_decode_exit(hip);
        writeWavHeader(wav, info.samplerate, info.stereo == 2 ? 2 : 1, dataLen);
        fclose(wav);
    }
    if (mp3) fclose(mp3);
    (*env)->ReleaseStringUTFChars(env, mp3Path, mp3Name);
    (*env)->ReleaseStringUTFChars(env, wavPath, wavName);
    return wav && info.header_parsed && dataLen > 0;
}
