/*
 * Stand-in for the project's native library "imiopus" (com.veldevan.opuscodec.utils.IMIOpusEncoder):
 * PCM to Opus, encoded for real by Debian's libopus.
 * pkg-config: opus libavformat libavcodec libavutil
 *
 * nativeEncoderFile: nothing in the project reads the file it writes (the plugin script gets its
 * name from IMIAudioUtilsModule.handPcm2Opus and hands it on), so it is the standard .opus file,
 * Ogg Opus (RFC 7845: OpusHead, OpusTags, one packet a 20 ms frame), muxed by libavformat's ogg
 * muxer. The source is raw PCM as the script records it: 16-bit little-endian, mono, 16 kHz; a
 * short last frame is padded with silence.
 *
 * The other methods are the stream encoder: the Java field "address" holds the encoder (with its
 * channel count) that nativeInitEncoder makes and nativeReleaseEncoder frees. Returns follow
 * OpusError.throwIfError: libopus's negative error codes, else OPUS_OK or the packet's length.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <opus/opus.h>
#include <libavformat/avformat.h>

#define FILE_RATE 16000
#define FILE_CHANNELS 1
#define FILE_FRAME (FILE_RATE / 50)
#define MAX_PACKET 4000

typedef struct {
    OpusEncoder *enc;
    int channels;
} Encoder;

static jfieldID addressField(JNIEnv *env, jobject thiz) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "address", "J");
}

static Encoder *encoderOf(JNIEnv *env, jobject thiz) {
    return (Encoder *) (intptr_t) (*env)->GetLongField(env, thiz, addressField(env, thiz));
}

/* OpusHead (RFC 7845 5.1): version 1, channels, pre-skip, input rate, gain 0, mapping family 0. */
static void opusHead(uint8_t *h, int channels, int preSkip, int rate) {
    memcpy(h, "OpusHead", 8);
    h[8] = 1;
    h[9] = (uint8_t) channels;
    h[10] = preSkip & 0xff;
    h[11] = (preSkip >> 8) & 0xff;
    h[12] = rate & 0xff;
    h[13] = (rate >> 8) & 0xff;
    h[14] = (rate >> 16) & 0xff;
    h[15] = (rate >> 24) & 0xff;
    h[16] = h[17] = h[18] = 0;
}

static int encodeFile(const char *source, const char *target) {
    FILE *in = fopen(source, "rb");
    if (in == NULL) {
        return OPUS_BAD_ARG;
    }
    int err;
    OpusEncoder *enc = opus_encoder_create(FILE_RATE, FILE_CHANNELS, OPUS_APPLICATION_VOIP, &err);
    if (enc == NULL) {
        fclose(in);
        return err;
    }
    opus_int32 lookahead = 0;
    opus_encoder_ctl(enc, OPUS_GET_LOOKAHEAD(&lookahead));
    int preSkip = lookahead * (48000 / FILE_RATE);

    AVFormatContext *oc = NULL;
    AVStream *st = NULL;
    err = OPUS_INTERNAL_ERROR;
    if (avformat_alloc_output_context2(&oc, NULL, "ogg", target) < 0 || (st = avformat_new_stream(oc, NULL)) == NULL) {
        goto done;
    }
    st->codecpar->codec_type = AVMEDIA_TYPE_AUDIO;
    st->codecpar->codec_id = AV_CODEC_ID_OPUS;
    st->codecpar->sample_rate = 48000;
    av_channel_layout_default(&st->codecpar->ch_layout, FILE_CHANNELS);
    st->codecpar->initial_padding = preSkip;
    st->codecpar->extradata = av_mallocz(19 + AV_INPUT_BUFFER_PADDING_SIZE);
    st->codecpar->extradata_size = 19;
    opusHead(st->codecpar->extradata, FILE_CHANNELS, preSkip, FILE_RATE);
    st->time_base = (AVRational) {1, 48000};
    if (avio_open(&oc->pb, target, AVIO_FLAG_WRITE) < 0) {
        goto done;
    }
    if (avformat_write_header(oc, NULL) < 0) {
        goto done;
    }

    opus_int16 pcm[FILE_FRAME * FILE_CHANNELS];
    unsigned char raw[sizeof(pcm)];
    unsigned char packet[MAX_PACKET];
    AVPacket *pkt = av_packet_alloc();
    int64_t pts = 0;
    size_t got;
    err = OPUS_OK;
    while ((got = fread(raw, 1, sizeof(raw), in)) > 0) {
        memset(raw + got, 0, sizeof(raw) - got);
        for (int i = 0; i < FILE_FRAME * FILE_CHANNELS; i++) {
            pcm[i] = (opus_int16) (raw[2 * i] | (raw[2 * i + 1] << 8));
        }
        int len = opus_encode(enc, pcm, FILE_FRAME, packet, MAX_PACKET);
        if (len < 0) {
            err = len;
            break;
        }
        pkt->data = packet;
        pkt->size = len;
        pkt->stream_index = st->index;
        pkt->pts = pkt->dts = pts;
        pkt->duration = 960;
        pts += 960;
        if (av_write_frame(oc, pkt) < 0) {
            err = OPUS_INTERNAL_ERROR;
            break;
        }
    }
    av_packet_free(&pkt);
    if (av_write_trailer(oc) < 0 && err == OPUS_OK) {
        err = OPUS_INTERNAL_ERROR;
    }

done:
    if (oc != NULL) {
        if (oc->pb != NULL) {
            avio_closep(&oc->pb);
        }
        avformat_free_context(oc);
    }
    opus_encoder_destroy(enc);
    fclose(in);
    return err;
}

JNIEXPORT jint JNICALL
Java_com_veldevan_opuscodec_utils_IMIOpusEncoder_nativeEncoderFile(JNIEnv *env, jobject thiz, jstring sourceFile, jstring codeFile) {
    if (sourceFile == NULL || codeFile == NULL) {
        return OPUS_BAD_ARG;
    }
    const char *source = (*env)->GetStringUTFChars(env, sourceFile, NULL);
    const char *target = (*env)->GetStringUTFChars(env, codeFile, NULL);
    int result = encodeFile(source, target);
    (*env)->ReleaseStringUTFChars(env, sourceFile, source);
    (*env)->ReleaseStringUTFChars(env, codeFile, target);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_veldevan_opuscodec_utils_IMIOpusEncoder_nativeInitEncoder(JNIEnv *env, jobject thiz, jint samplingRate, jint numOfChannels, jint application) {
    int err;
    OpusEncoder *enc = opus_encoder_create(samplingRate, numOfChannels, application, &err);
    if (enc == NULL) {
        return err;
    }
    Encoder *e = malloc(sizeof(Encoder));
    e->enc = enc;
    e->channels = numOfChannels;
    (*env)->SetLongField(env, thiz, addressField(env, thiz), (jlong) (intptr_t) e);
    return OPUS_OK;
}

JNIEXPORT jboolean JNICALL
Java_com_veldevan_opuscodec_utils_IMIOpusEncoder_nativeReleaseEncoder(JNIEnv *env, jobject thiz) {
    Encoder *e = encoderOf(env, thiz);
    if (e == NULL) {
        return JNI_FALSE;
    }
    opus_encoder_destroy(e->enc);
    free(e);
    (*env)->SetLongField(env, thiz, addressField(env, thiz), 0);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_veldevan_opuscodec_utils_IMIOpusEncoder_nativeSetBitrate(JNIEnv *env, jobject thiz, jint bitrate) {
    Encoder *e = encoderOf(env, thiz);
    return e == NULL ? OPUS_INVALID_STATE : opus_encoder_ctl(e->enc, OPUS_SET_BITRATE(bitrate));
}

JNIEXPORT jint JNICALL
Java_com_veldevan_opuscodec_utils_IMIOpusEncoder_nativeSetComplexity(JNIEnv *env, jobject thiz, jint complexity) {
    Encoder *e = encoderOf(env, thiz);
    return e == NULL ? OPUS_INVALID_STATE : opus_encoder_ctl(e->enc, OPUS_SET_COMPLEXITY(complexity));
}

/* One frame: readLen samples (all channels) of shorts; the packet goes to the start of the target. */
JNIEXPORT jint JNICALL
Java_com_veldevan_opuscodec_utils_IMIOpusEncoder_nativeEncodeShorts(JNIEnv *env, jobject thiz, jshortArray shorts, jint readLen, jbyteArray target) {
    Encoder *e = encoderOf(env, thiz);
    if (e == NULL) {
        return OPUS_INVALID_STATE;
    }
    if (readLen < 0 || readLen > (*env)->GetArrayLength(env, shorts)) {
        return OPUS_BAD_ARG;
    }
    jshort *pcm = (*env)->GetShortArrayElements(env, shorts, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, target, NULL);
    int len = opus_encode(e->enc, pcm, readLen / e->channels, (unsigned char *) out, (*env)->GetArrayLength(env, target));
    (*env)->ReleaseByteArrayElements(env, target, out, len < 0 ? JNI_ABORT : 0);
    (*env)->ReleaseShortArrayElements(env, shorts, pcm, JNI_ABORT);
    return len;
}

/* One frame: all of pcmBytes (16-bit little-endian); the packet is written into the target from offset. */
JNIEXPORT jint JNICALL
Java_com_veldevan_opuscodec_utils_IMIOpusEncoder_nativeEncodeBytes(JNIEnv *env, jobject thiz, jbyteArray pcmBytes, jint offset, jbyteArray target) {
    Encoder *e = encoderOf(env, thiz);
    if (e == NULL) {
        return OPUS_INVALID_STATE;
    }
    int size = (*env)->GetArrayLength(env, pcmBytes);
    int room = (*env)->GetArrayLength(env, target) - offset;
    if (offset < 0 || room <= 0) {
        return OPUS_BAD_ARG;
    }
    jbyte *raw = (*env)->GetByteArrayElements(env, pcmBytes, NULL);
    opus_int16 *pcm = malloc(size / 2 * sizeof(opus_int16) + 1);
    for (int i = 0; i < size / 2; i++) {
        pcm[i] = (opus_int16) ((uint8_t) raw[2 * i] | ((uint8_t) raw[2 * i + 1] << 8));
    }
    (*env)->ReleaseByteArrayElements(env, pcmBytes, raw, JNI_ABORT);
    jbyte *out = (*env)->GetByteArrayElements(env, target, NULL);
    int len = opus_encode(e->enc, pcm, size / 2 / e->channels, (unsigned char *) out + offset, room);
    (*env)->ReleaseByteArrayElements(env, target, out, len < 0 ? JNI_ABORT : 0);
    free(pcm);
    return len;
}
