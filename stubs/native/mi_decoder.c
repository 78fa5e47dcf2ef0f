/*
 * Stand-in for the project's native library "mi_decoder", which LoadSoUtil loads at the start on
 * every Android version (the version-specific video_surface_decode_core libraries beside it only
 * on 5.1 and 6.0): the natives of jni.VideoSurfaceDecode, the soft decoder that
 * VideoFrameDecoderSurface switches to when the device has no hardware decoder for the stream.
 * H.264 and H.265 are decoded for real by Debian's libavcodec (FFmpeg 5.1).
 * pkg-config: libavcodec libavutil
 *
 * Drawing on the Surface is a plain stand-in: there is no native window on this host, so display
 * only marks the last decoded picture as shown (0), or answers -1 when there is none.
 *
 * The Java handle is the decoder's address. configure opens the decoder for the mime type
 * ("video/avc" or "video/hevc"). put decodes one frame (Annex B); when a picture comes out it
 * answers 0 and writes the picture's width and height into index 0 of its two int[] (declared
 * timeUS and flags; VideoFrameDecoderSurface, the caller that reads them, reads them as the
 * decoded width and height), else 1 while the decoder holds the frame back, or below 0 on a
 * failure. get copies the last picture as I420 (one array: Y, U, V packed; byte[][]: one plane
 * each) with its width and height written the same way, and answers the bytes copied or -1.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>

typedef struct {
    AVCodecContext *ctx;
    AVPacket *pkt;
    AVFrame *picture;
    AVFrame *next;
    int hasPicture;
    int shown;
} Decoder;

static Decoder *decoderOf(jlong handle) {
    return (Decoder *) (intptr_t) handle;
}

static void setInt(JNIEnv *env, jintArray array, jint value) {
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0) {
        (*env)->SetIntArrayRegion(env, array, 0, 1, &value);
    }
}

static int isI420(const AVFrame *f) {
    return f->format == AV_PIX_FMT_YUV420P || f->format == AV_PIX_FMT_YUVJ420P;
}

/* Copies one plane row by row, without the decoder's line padding. */
static void copyPlane(JNIEnv *env, jbyteArray to, int offset, const AVFrame *f, int plane) {
    int w = plane == 0 ? f->width : (f->width + 1) / 2;
    int h = plane == 0 ? f->height : (f->height + 1) / 2;
    for (int y = 0; y < h; y++) {
        (*env)->SetByteArrayRegion(env, to, offset + y * w, w, (const jbyte *) (f->data[plane] + y * f->linesize[plane]));
    }
}

static int planeSize(const AVFrame *f, int plane) {
    return plane == 0 ? f->width * f->height : ((f->width + 1) / 2) * ((f->height + 1) / 2);
}

JNIEXPORT jlong JNICALL Java_jni_VideoSurfaceDecode_createObject(JNIEnv *env, jobject thiz) {
    Decoder *d = calloc(1, sizeof(Decoder));
    d->pkt = av_packet_alloc();
    d->picture = av_frame_alloc();
    d->next = av_frame_alloc();
    return (jlong) (intptr_t) d;
}

JNIEXPORT jint JNICALL Java_jni_VideoSurfaceDecode_release(JNIEnv *env, jobject thiz, jlong handle) {
    Decoder *d = decoderOf(handle);
    if (d == NULL) {
        return -1;
    }
    avcodec_free_context(&d->ctx);
    av_packet_free(&d->pkt);
    av_frame_free(&d->picture);
    av_frame_free(&d->next);
    free(d);
    return 0;
}

JNIEXPORT jint JNICALL Java_jni_VideoSurfaceDecode_configure(JNIEnv *env, jobject thiz, jlong handle, jstring mime,
        jint width, jint height, jobject surface) {
    Decoder *d = decoderOf(handle);
    if (d == NULL || mime == NULL) {
        return -1;
    }
    const char *type = (*env)->GetStringUTFChars(env, mime, NULL);
    enum AVCodecID id = strcmp(type, "video/avc") == 0 ? AV_CODEC_ID_H264
            : strcmp(type, "video/hevc") == 0 ? AV_CODEC_ID_HEVC : AV_CODEC_ID_NONE;
    (*env)->ReleaseStringUTFChars(env, mime, type);
    const AVCodec *codec = avcodec_find_decoder(id);
    if (codec == NULL) {
        return -1;
    }
    avcodec_free_context(&d->ctx);
    d->hasPicture = 0;
    d->ctx = avcodec_alloc_context3(codec);
    d->ctx->width = width;
    d->ctx->height = height;
    d->ctx->thread_count = 1;
    d->ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
    if (avcodec_open2(d->ctx, codec, NULL) < 0) {
        avcodec_free_context(&d->ctx);
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_jni_VideoSurfaceDecode_put(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data,
        jint offset, jint size, jintArray timeUS, jintArray flags) {
    Decoder *d = decoderOf(handle);
    if (d == NULL || d->ctx == NULL || data == NULL || size <= 0
            || offset < 0 || offset + size > (*env)->GetArrayLength(env, data)) {
        return -1;
    }
    if (av_new_packet(d->pkt, size) < 0) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, data, offset, size, (jbyte *) d->pkt->data);
    int ret = avcodec_send_packet(d->ctx, d->pkt);
    av_packet_unref(d->pkt);
    if (ret < 0) {
        return -2;
    }
    int got = 0;
    while (avcodec_receive_frame(d->ctx, d->next) == 0) {
        av_frame_unref(d->picture);
        av_frame_move_ref(d->picture, d->next);
        got = 1;
    }
    if (!got) {
        return 1;
    }
    d->hasPicture = 1;
    d->shown = 0;
    setInt(env, timeUS, d->picture->width);
    setInt(env, flags, d->picture->height);
    return 0;
}

JNIEXPORT jint JNICALL Java_jni_VideoSurfaceDecode_get__J_3B_3I_3I(JNIEnv *env, jobject thiz, jlong handle,
        jbyteArray data, jintArray timeUS, jintArray flags) {
    Decoder *d = decoderOf(handle);
    if (d == NULL || !d->hasPicture || data == NULL || !isI420(d->picture)) {
        return -1;
    }
    const AVFrame *f = d->picture;
    int total = planeSize(f, 0) + 2 * planeSize(f, 1);
    if ((*env)->GetArrayLength(env, data) < total) {
        return -1;
    }
    copyPlane(env, data, 0, f, 0);
    copyPlane(env, data, planeSize(f, 0), f, 1);
    copyPlane(env, data, planeSize(f, 0) + planeSize(f, 1), f, 2);
    setInt(env, timeUS, f->width);
    setInt(env, flags, f->height);
    return total;
}

JNIEXPORT jint JNICALL Java_jni_VideoSurfaceDecode_get__J_3_3B_3I_3I(JNIEnv *env, jobject thiz, jlong handle,
        jobjectArray data, jintArray timeUS, jintArray flags) {
    Decoder *d = decoderOf(handle);
    if (d == NULL || !d->hasPicture || data == NULL || !isI420(d->picture) || (*env)->GetArrayLength(env, data) < 3) {
        return -1;
    }
    const AVFrame *f = d->picture;
    int total = 0;
    for (int plane = 0; plane < 3; plane++) {
        jbyteArray to = (*env)->GetObjectArrayElement(env, data, plane);
        if (to == NULL || (*env)->GetArrayLength(env, to) < planeSize(f, plane)) {
            return -1;
        }
        copyPlane(env, to, 0, f, plane);
        total += planeSize(f, plane);
        (*env)->DeleteLocalRef(env, to);
    }
    setInt(env, timeUS, f->width);
    setInt(env, flags, f->height);
    return total;
}

JNIEXPORT jint JNICALL Java_jni_VideoSurfaceDecode_display(JNIEnv *env, jobject thiz, jlong handle) {
    Decoder *d = decoderOf(handle);
    if (d == NULL || !d->hasPicture) {
        return -1;
    }
    d->shown = 1;
    return 0;
}
