/*
 * Stand-in for the project's native library "ImiVideoSynthesis" (com.veldevan.mp4.ImiVideoSynthesis):
 * MP4 writing and reading, done for real by Debian's libavformat (FFmpeg 5.1).
 * pkg-config: libavformat libavcodec libavutil
 *
 * Writing (createFile, writeVideoFrameFile, writeAudioFrameFile, closeFile): H.264 or H.265
 * frames as the camera sends them (Annex B, start codes; a key frame carries its parameter sets)
 * and AAC frames (ADTS or raw). The file's header is written at the first video frame, whose
 * parameter sets become the track's avcC/hvcC; audio before it is dropped. Timestamps are in ms;
 * one that does not move forward (0 from a caller that has none) is replaced by the last one plus
 * the frame's own length (1000/fps for video, 1024 samples for AAC). G.711 is not written (no
 * caller records it: LocalCameraPlayerImpl turns it into AAC first).
 *
 * Reading (openFile, getVideoFrame, closeFileForOpen): the file's format fields, then its frames
 * in file order, video as Annex B (parameter sets before each key frame), with its ms timestamp,
 * key flag and whether it is audio. getVideoFrame answers -1 at the end of the file.
 *
 * The int[] handles hold a slot number (index 0) of this library's own table. Returns: 0, or
 * below 0 on failure.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavcodec/bsf.h>

#define MAX_FILES 32
#define AAC_FRAME 1024

typedef struct {
    AVFormatContext *fc;
    int writing;
    /* writing */
    AVStream *video;
    AVStream *audio;
    int videoCodec;
    int fps;
    int headerDone;
    int64_t firstMs;
    int64_t lastVideoPts;
    int64_t lastAudioPts;
    /* reading */
    int videoIndex;
    int audioIndex;
    AVBSFContext *bsf;
} Mp4File;

static Mp4File *files[MAX_FILES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static const int AAC_RATES[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
                                11025, 8000, 7350};

/* The file of a handle, if it is open for writing (or for reading); take frees its slot. */
static Mp4File *fileOf(JNIEnv *env, jintArray handle, int writing, int take) {
    if (handle == NULL) {
        return NULL;
    }
    jint slot = 0;
    (*env)->GetIntArrayRegion(env, handle, 0, 1, &slot);
    if (slot < 1 || slot > MAX_FILES) {
        return NULL;
    }
    pthread_mutex_lock(&lock);
    Mp4File *f = files[slot - 1];
    if (f != NULL && f->writing != writing) {
        f = NULL;
    }
    if (f != NULL && take) {
        files[slot - 1] = NULL;
    }
    pthread_mutex_unlock(&lock);
    return f;
}

static void setInt(JNIEnv *env, jintArray array, jint value) {
    if (array != NULL) {
        (*env)->SetIntArrayRegion(env, array, 0, 1, &value);
    }
}

static void freeFile(Mp4File *f) {
    if (f->writing) {
        if (f->fc != NULL && !(f->fc->oformat->flags & AVFMT_NOFILE)) {
            avio_closep(&f->fc->pb);
        }
        avformat_free_context(f->fc);
    } else {
        av_bsf_free(&f->bsf);
        avformat_close_input(&f->fc);
    }
    free(f);
}

/* Keeps f in a free slot and hands the slot to handle (0); with no slot free, f is freed (-1). */
static jint keepFile(JNIEnv *env, Mp4File *f, jintArray handle) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_FILES; i++) {
        if (files[i] == NULL) {
            files[i] = f;
            pthread_mutex_unlock(&lock);
            setInt(env, handle, i + 1);
            return 0;
        }
    }
    pthread_mutex_unlock(&lock);
    freeFile(f);
    return -1;
}

/* The parameter-set NAL units (H.264 SPS/PPS, H.265 VPS/SPS/PPS) of an Annex B frame, with their
 * start codes, copied into extradata. */
static void takeParameterSets(AVCodecParameters *par, const uint8_t *data, int size, int hevc) {
    uint8_t *out = av_mallocz(size + AV_INPUT_BUFFER_PADDING_SIZE);
    int len = 0;
    int i = 0;
    while (i + 3 < size) {
        if (!(data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1)) {
            i++;
            continue;
        }
        int start = i + 3;
        int end = start;
        while (end + 2 < size && !(data[end] == 0 && data[end + 1] == 0 && (data[end + 2] == 1 ||
                (end + 3 < size && data[end + 2] == 0 && data[end + 3] == 1)))) {
            end++;
        }
        if (end + 2 >= size) {
            end = size;
        }
        int type = hevc ? (data[start] >> 1) & 0x3f : data[start] & 0x1f;
        if (hevc ? (type >= 32 && type <= 34) : (type == 7 || type == 8)) {
            static const uint8_t code[] = {0, 0, 0, 1};
            memcpy(out + len, code, 4);
            memcpy(out + len + 4, data + start, end - start);
            len += 4 + end - start;
        }
        i = end;
    }
    if (len == 0) {
        av_free(out);
        return;
    }
    par->extradata = out;
    par->extradata_size = len;
}

/* The picture size that the parser finds in the first frame, for a recording started before the
 * caller knew it. */
static void sizeFromStream(AVCodecParameters *par, const uint8_t *data, int size) {
    AVCodecParserContext *parser = av_parser_init(par->codec_id);
    const AVCodec *codec = avcodec_find_decoder(par->codec_id);
    AVCodecContext *ctx = codec == NULL ? NULL : avcodec_alloc_context3(codec);
    if (parser != NULL && ctx != NULL) {
        uint8_t *out;
        int outSize;
        av_parser_parse2(parser, ctx, &out, &outSize, data, size, AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0);
        par->width = parser->width > 0 ? parser->width : ctx->width;
        par->height = parser->height > 0 ? parser->height : ctx->height;
    }
    avcodec_free_context(&ctx);
    av_parser_close(parser);
}

static int writeHeader(Mp4File *f, const uint8_t *data, int size) {
    AVCodecParameters *par = f->video->codecpar;
    takeParameterSets(par, data, size, f->videoCodec == 1);
    if (par->width <= 0 || par->height <= 0) {
        sizeFromStream(par, data, size);
    }
    if (!(f->fc->oformat->flags & AVFMT_NOFILE) && avio_open(&f->fc->pb, f->fc->url, AVIO_FLAG_WRITE) < 0) {
        return -1;
    }
    if (avformat_write_header(f->fc, NULL) < 0) {
        return -1;
    }
    f->headerDone = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_initMp4(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_createFile(JNIEnv *env, jobject thiz,
        jstring fileName, jint container, jint videoCodecID, jint audioCodecID, jint fps, jint width,
        jint height, jint channelLayout, jint sampleRate, jintArray handle) {
    if (fileName == NULL || container != 0 || (videoCodecID != 0 && videoCodecID != 1) || audioCodecID != 0) {
        return -1;
    }
    Mp4File *f = calloc(1, sizeof(Mp4File));
    f->writing = 1;
    f->videoCodec = videoCodecID;
    f->fps = fps > 0 ? fps : 20;
    f->lastVideoPts = -1;
    f->lastAudioPts = -1;
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    int ret = avformat_alloc_output_context2(&f->fc, NULL, "mp4", name);
    (*env)->ReleaseStringUTFChars(env, fileName, name);
    if (ret < 0 || (f->video = avformat_new_stream(f->fc, NULL)) == NULL
            || (f->audio = avformat_new_stream(f->fc, NULL)) == NULL) {
        freeFile(f);
        return -1;
    }
    AVCodecParameters *v = f->video->codecpar;
    v->codec_type = AVMEDIA_TYPE_VIDEO;
    v->codec_id = videoCodecID == 1 ? AV_CODEC_ID_HEVC : AV_CODEC_ID_H264;
    v->width = width;
    v->height = height;
    f->video->time_base = (AVRational) {1, 1000};
    f->video->avg_frame_rate = (AVRational) {f->fps, 1};

    int rate = sampleRate > 0 ? sampleRate : 8000;
    int channels = channelLayout > 0 ? channelLayout : 1;
    int rateIndex = 11;
    for (int i = 0; i < 13; i++) {
        if (AAC_RATES[i] == rate) {
            rateIndex = i;
        }
    }
    AVCodecParameters *a = f->audio->codecpar;
    a->codec_type = AVMEDIA_TYPE_AUDIO;
    a->codec_id = AV_CODEC_ID_AAC;
    a->sample_rate = rate;
    a->frame_size = AAC_FRAME;
    av_channel_layout_default(&a->ch_layout, channels);
    /* AudioSpecificConfig: AAC LC, the rate's index, the channel count. */
    a->extradata = av_mallocz(2 + AV_INPUT_BUFFER_PADDING_SIZE);
    a->extradata[0] = (2 << 3) | (rateIndex >> 1);
    a->extradata[1] = ((rateIndex & 1) << 7) | (channels << 3);
    a->extradata_size = 2;
    f->audio->time_base = (AVRational) {1, rate};

    return keepFile(env, f, handle);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_writeVideoFrameFile(JNIEnv *env, jobject thiz,
        jintArray handle, jobject data, jint dataLen, jint dataTimeStamp, jboolean isKeyFrame, jintArray realLen) {
    Mp4File *f = fileOf(env, handle, 1, 0);
    uint8_t *bytes = data == NULL ? NULL : (*env)->GetDirectBufferAddress(env, data);
    if (f == NULL || bytes == NULL || dataLen <= 0) {
        return -1;
    }
    if (!f->headerDone) {
        if (writeHeader(f, bytes, dataLen) < 0) {
            return -1;
        }
        f->firstMs = dataTimeStamp;
    }
    int64_t step = 1000 / f->fps;
    int64_t pts = dataTimeStamp - f->firstMs;
    if (pts <= f->lastVideoPts) {
        pts = f->lastVideoPts + step;
    }
    f->lastVideoPts = pts;
    AVPacket *pkt = av_packet_alloc();
    av_new_packet(pkt, dataLen);
    memcpy(pkt->data, bytes, dataLen);
    pkt->stream_index = f->video->index;
    pkt->pts = pkt->dts = pts;
    pkt->duration = step;
    pkt->flags = isKeyFrame ? AV_PKT_FLAG_KEY : 0;
    av_packet_rescale_ts(pkt, (AVRational) {1, 1000}, f->video->time_base);
    int ret = av_write_frame(f->fc, pkt);
    av_packet_free(&pkt);
    if (ret < 0) {
        return -1;
    }
    setInt(env, realLen, dataLen);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_writeAudioFrameFile(JNIEnv *env, jobject thiz,
        jintArray handle, jobject data, jint dataLen, jint dataTimeStamp) {
    Mp4File *f = fileOf(env, handle, 1, 0);
    uint8_t *bytes = data == NULL ? NULL : (*env)->GetDirectBufferAddress(env, data);
    if (f == NULL || bytes == NULL || dataLen <= 0) {
        return -1;
    }
    if (!f->headerDone) {
        return 0;
    }
    /* An ADTS header (7 bytes, 9 with its CRC) is left out: MP4 keeps raw AAC frames. */
    int skip = 0;
    if (dataLen > 7 && bytes[0] == 0xff && (bytes[1] & 0xf0) == 0xf0) {
        skip = (bytes[1] & 1) ? 7 : 9;
    }
    if (dataLen <= skip) {
        return -1;
    }
    int rate = f->audio->codecpar->sample_rate;
    int64_t pts = av_rescale(dataTimeStamp - f->firstMs, rate, 1000);
    if (f->lastAudioPts < 0 && pts < 0) {
        pts = 0;
    } else if (pts <= f->lastAudioPts) {
        pts = f->lastAudioPts + AAC_FRAME;
    }
    f->lastAudioPts = pts;
    AVPacket *pkt = av_packet_alloc();
    av_new_packet(pkt, dataLen - skip);
    memcpy(pkt->data, bytes + skip, dataLen - skip);
    pkt->stream_index = f->audio->index;
    pkt->pts = pkt->dts = pts;
    pkt->duration = AAC_FRAME;
    pkt->flags = AV_PKT_FLAG_KEY;
    av_packet_rescale_ts(pkt, (AVRational) {1, rate}, f->audio->time_base);
    int ret = av_write_frame(f->fc, pkt);
    av_packet_free(&pkt);
    return ret < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_closeFile(JNIEnv *env, jobject thiz, jintArray handle) {
    Mp4File *f = fileOf(env, handle, 1, 1);
    if (f == NULL) {
        return -1;
    }
    /* A file that never got a video frame has no header: nothing playable was written. */
    int ret = f->headerDone && av_write_trailer(f->fc) == 0 ? 0 : -1;
    freeFile(f);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_openFile(JNIEnv *env, jobject thiz,
        jstring fileName, jintArray container, jintArray videoCodecID, jintArray audioCodecID, jintArray fps,
        jintArray width, jintArray height, jintArray channels, jintArray sampleRate, jintArray bitrate,
        jintArray handle) {
    if (fileName == NULL) {
        return -1;
    }
    Mp4File *f = calloc(1, sizeof(Mp4File));
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    int ret = avformat_open_input(&f->fc, name, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, fileName, name);
    if (ret < 0 || avformat_find_stream_info(f->fc, NULL) < 0) {
        freeFile(f);
        return -1;
    }
    f->videoIndex = av_find_best_stream(f->fc, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    f->audioIndex = av_find_best_stream(f->fc, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    setInt(env, container, 0);
    if (f->videoIndex >= 0) {
        AVStream *st = f->fc->streams[f->videoIndex];
        enum AVCodecID id = st->codecpar->codec_id;
        const AVBitStreamFilter *filter = av_bsf_get_by_name(id == AV_CODEC_ID_HEVC ? "hevc_mp4toannexb" : "h264_mp4toannexb");
        if ((id != AV_CODEC_ID_H264 && id != AV_CODEC_ID_HEVC) || av_bsf_alloc(filter, &f->bsf) < 0
                || avcodec_parameters_copy(f->bsf->par_in, st->codecpar) < 0
                || (f->bsf->time_base_in = st->time_base, av_bsf_init(f->bsf) < 0)) {
            freeFile(f);
            return -1;
        }
        AVRational r = st->avg_frame_rate.num > 0 ? st->avg_frame_rate : st->r_frame_rate;
        setInt(env, videoCodecID, id == AV_CODEC_ID_HEVC ? 1 : 0);
        setInt(env, fps, r.den > 0 ? (r.num + r.den / 2) / r.den : 0);
        setInt(env, width, st->codecpar->width);
        setInt(env, height, st->codecpar->height);
    }
    if (f->audioIndex >= 0) {
        AVCodecParameters *a = f->fc->streams[f->audioIndex]->codecpar;
        setInt(env, audioCodecID, a->codec_id == AV_CODEC_ID_AAC ? 0 : 1);
        setInt(env, channels, a->ch_layout.nb_channels);
        setInt(env, sampleRate, a->sample_rate);
        setInt(env, bitrate, (jint) a->bit_rate);
    }
    return keepFile(env, f, handle);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_getVideoFrame(JNIEnv *env, jobject thiz,
        jintArray handle, jbyteArray data, jintArray dataLen, jintArray vTimesTamp, jintArray isKeyFrame,
        jintArray isAudioFrame) {
    Mp4File *f = fileOf(env, handle, 0, 0);
    if (f == NULL || data == NULL) {
        return -1;
    }
    AVPacket *pkt = av_packet_alloc();
    int ret;
    while ((ret = av_read_frame(f->fc, pkt)) >= 0) {
        if (pkt->stream_index == f->audioIndex) {
            break;
        }
        if (pkt->stream_index == f->videoIndex) {
            if (av_bsf_send_packet(f->bsf, pkt) < 0 || av_bsf_receive_packet(f->bsf, pkt) < 0) {
                ret = -1;
            }
            break;
        }
        av_packet_unref(pkt);
    }
    if (ret < 0 || pkt->size > (*env)->GetArrayLength(env, data)) {
        av_packet_free(&pkt);
        return -1;
    }
    AVStream *st = f->fc->streams[pkt->stream_index];
    int64_t ts = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : pkt->dts;
    (*env)->SetByteArrayRegion(env, data, 0, pkt->size, (const jbyte *) pkt->data);
    setInt(env, dataLen, pkt->size);
    setInt(env, vTimesTamp, (jint) av_rescale_q(ts, st->time_base, (AVRational) {1, 1000}));
    setInt(env, isKeyFrame, (pkt->flags & AV_PKT_FLAG_KEY) ? 1 : 0);
    setInt(env, isAudioFrame, pkt->stream_index == f->audioIndex ? 1 : 0);
    av_packet_free(&pkt);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_closeFileForOpen(JNIEnv *env, jobject thiz, jintArray handle) {
    Mp4File *f = fileOf(env, handle, 0, 1);
    if (f == NULL) {
        return -1;
    }
    freeFile(f);
    return 0;
}
