/*
 * Stand-in for the project's native library "imiffmpeg": the project's own FFmpeg build, which
 * ImiVideoSynthesis loads after its own library and LoadSoUtil names first. It declares no Java
 * native methods; here Debian's FFmpeg 5.1 takes its place, linked by this library and by the
 * stand-ins that use it (ImiVideoSynthesis.c), so this library only brings those in.
 * pkg-config: libavformat libavcodec libavutil
 */
#include <jni.h>
#include <libavformat/avformat.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return avformat_version() > 0 ? JNI_VERSION_1_6 : JNI_ERR;
}
