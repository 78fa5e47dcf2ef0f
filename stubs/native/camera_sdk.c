/*
 * camera_sdk: stand-in for the LAN camera client library that
 * com.veldevan.localdevkit.jni.ILJniLocalCamera loads. The device protocol is not in the first
 * commit; this one is plain: one TCP link to the camera's address ("ip", or "ip:port" where a
 * test names this machine; port 6000 by default). Each record, both ways, is a type byte, a
 * 4-byte big-endian length and that many bytes:
 *   1 login    app -> camera: "<device token>\n<client id>"; camera -> app: one byte, 0 accepted
 *   2 message  JSON text: the commands that ILLocalAVAPIs builds; the camera's answers and pushes
 *   3 media    a frame type byte (0 video, 1 audio), a 4-byte big-endian header length, the
 *              frame header (from the camera the 40 bytes that ILVideoFrame reads) and the data
 * A reader thread per link hands what the camera sends to ILJniLocalCamera's onJniServerEvent
 * (1 connecting, 2 logging in, 3 connected, 4 disconnected, 11 login failed),
 * onJniClientMsgCallback and onJniClientMedia.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define DEFAULT_PORT "6000"

enum { REC_LOGIN = 1, REC_MESSAGE = 2, REC_MEDIA = 3 };
enum { EVT_CONNECTING = 1, EVT_LOGINING = 2, EVT_CONNECTED = 3, EVT_DISCONNECTED = 4, EVT_LOGIN_FAILED = 11 };

static JavaVM *vm;
static jmethodID on_event, on_message, on_media;

typedef struct {
    jobject owner;          /* the ILJniLocalCamera (global reference) */
    pthread_mutex_t lock;   /* guards fd, refs and the writes on the link */
    int fd;                 /* the link, -1 when there is none */
    int refs;               /* the handle and each running reader */
} camera;

typedef struct {
    camera *cam;
    int fd;
} reader_arg;

static void put_ref(JNIEnv *env, camera *cam) {
    pthread_mutex_lock(&cam->lock);
    int left = --cam->refs;
    pthread_mutex_unlock(&cam->lock);
    if (left == 0) {
        (*env)->DeleteGlobalRef(env, cam->owner);
        pthread_mutex_destroy(&cam->lock);
        free(cam);
    }
}

static void event(JNIEnv *env, camera *cam, int evt) {
    (*env)->CallVoidMethod(env, cam->owner, on_event, evt);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static int write_all(int fd, const void *buf, size_t len) {
    const char *p = buf;
    while (len > 0) {
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n <= 0) {
            return -1;
        }
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

static int read_all(int fd, void *buf, size_t len) {
    char *p = buf;
    while (len > 0) {
        ssize_t n = recv(fd, p, len, 0);
        if (n <= 0) {
            return -1;
        }
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

/* One record: the type byte and length, then the parts one after another. */
static int write_record(camera *cam, int type, const void *a, uint32_t alen, const void *b, uint32_t blen,
                        const void *c, uint32_t clen) {
    unsigned char head[5];
    uint32_t len = htonl(alen + blen + clen);
    head[0] = (unsigned char) type;
    memcpy(head + 1, &len, 4);
    pthread_mutex_lock(&cam->lock);
    int fd = cam->fd;
    int ret = fd < 0 ? -1 : (write_all(fd, head, 5) || write_all(fd, a, alen) || write_all(fd, b, blen)
                             || write_all(fd, c, clen)) ? -1 : 0;
    pthread_mutex_unlock(&cam->lock);
    return ret;
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *data, uint32_t len) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) data);
    return array;
}

static void *reader(void *p) {
    reader_arg *arg = p;
    camera *cam = arg->cam;
    int fd = arg->fd;
    free(arg);
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    int frame_index = 0;
    int ended_here = 1;
    for (;;) {
        unsigned char head[5];
        uint32_t len;
        if (read_all(fd, head, 5) < 0) {
            break;
        }
        memcpy(&len, head + 1, 4);
        len = ntohl(len);
        unsigned char *body = malloc(len ? len : 1);
        if (read_all(fd, body, len) < 0) {
            free(body);
            break;
        }
        if (head[0] == REC_LOGIN) {
            int accepted = len > 0 && body[0] == 0;
            event(env, cam, accepted ? EVT_CONNECTED : EVT_LOGIN_FAILED);
            if (!accepted) {
                free(body);
                break;
            }
        } else if (head[0] == REC_MESSAGE) {
            jbyteArray msg = bytes(env, body, len);
            (*env)->CallVoidMethod(env, cam->owner, on_message, msg);
            (*env)->DeleteLocalRef(env, msg);
        } else if (head[0] == REC_MEDIA && len >= 5) {
            uint32_t info_len;
            memcpy(&info_len, body + 1, 4);
            info_len = ntohl(info_len);
            if (info_len <= len - 5) {
                uint32_t data_len = len - 5 - info_len;
                jbyteArray info = bytes(env, body + 5, info_len);
                jbyteArray data = bytes(env, body + 5 + info_len, data_len);
                (*env)->CallVoidMethod(env, cam->owner, on_media, frame_index++, (jint) body[0], info,
                                       (jint) info_len, data, (jint) data_len);
                (*env)->DeleteLocalRef(env, info);
                (*env)->DeleteLocalRef(env, data);
            }
        }
        free(body);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
    }
    pthread_mutex_lock(&cam->lock);
    if (cam->fd == fd) {
        cam->fd = -1;
    } else {
        ended_here = 0; /* disConnect or release ended it: the Java side tells its listeners */
    }
    pthread_mutex_unlock(&cam->lock);
    close(fd);
    if (ended_here) {
        event(env, cam, EVT_DISCONNECTED);
    }
    put_ref(env, cam);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Ends the link, if there is one: the reader sees it closed and closes it. */
static int end_link(camera *cam) {
    pthread_mutex_lock(&cam->lock);
    int fd = cam->fd;
    cam->fd = -1;
    pthread_mutex_unlock(&cam->lock);
    if (fd < 0) {
        return -1;
    }
    shutdown(fd, SHUT_RDWR);
    return 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

JNIEXPORT jlong JNICALL
Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_native_1create(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    on_event = (*env)->GetMethodID(env, cls, "onJniServerEvent", "(I)V");
    on_message = (*env)->GetMethodID(env, cls, "onJniClientMsgCallback", "([B)V");
    on_media = (*env)->GetMethodID(env, cls, "onJniClientMedia", "(II[BI[BI)V");
    camera *cam = calloc(1, sizeof(camera));
    cam->owner = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_init(&cam->lock, NULL);
    cam->fd = -1;
    cam->refs = 1;
    return (jlong) (intptr_t) cam;
}

JNIEXPORT jint JNICALL
Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_connect(JNIEnv *env, jobject thiz, jstring ip,
                                                           jstring device_token, jstring sdk_token, jlong self) {
    camera *cam = (camera *) (intptr_t) self;
    pthread_mutex_lock(&cam->lock);
    int linked = cam->fd >= 0;
    pthread_mutex_unlock(&cam->lock);
    if (linked) {
        return 0;
    }
    event(env, cam, EVT_CONNECTING);
    const char *address = (*env)->GetStringUTFChars(env, ip, NULL);
    char host[256];
    snprintf(host, sizeof(host), "%s", address);
    (*env)->ReleaseStringUTFChars(env, ip, address);
    char *colon = strchr(host, ':');
    const char *port = DEFAULT_PORT;
    if (colon != NULL) {
        *colon = 0;
        port = colon + 1;
    }
    struct addrinfo hints = {0}, *found = NULL;
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(host, port, &hints, &found) == 0) {
        fd = socket(found->ai_family, found->ai_socktype, found->ai_protocol);
        if (fd >= 0 && connect(fd, found->ai_addr, found->ai_addrlen) < 0) {
            close(fd);
            fd = -1;
        }
        freeaddrinfo(found);
    }
    if (fd < 0) {
        event(env, cam, EVT_DISCONNECTED);
        return -1;
    }
    pthread_mutex_lock(&cam->lock);
    cam->fd = fd;
    cam->refs++;
    pthread_mutex_unlock(&cam->lock);

    const char *token = (*env)->GetStringUTFChars(env, device_token, NULL);
    const char *client = (*env)->GetStringUTFChars(env, sdk_token, NULL);
    write_record(cam, REC_LOGIN, token, (uint32_t) strlen(token), "\n", 1, client, (uint32_t) strlen(client));
    (*env)->ReleaseStringUTFChars(env, device_token, token);
    (*env)->ReleaseStringUTFChars(env, sdk_token, client);
    event(env, cam, EVT_LOGINING);

    reader_arg *arg = malloc(sizeof(reader_arg));
    arg->cam = cam;
    arg->fd = fd;
    pthread_t thread;
    pthread_create(&thread, NULL, reader, arg);
    pthread_detach(thread);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_send(JNIEnv *env, jobject thiz, jstring msg, jlong self) {
    camera *cam = (camera *) (intptr_t) self;
    const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
    write_record(cam, REC_MESSAGE, text, (uint32_t) strlen(text), NULL, 0, NULL, 0);
    (*env)->ReleaseStringUTFChars(env, msg, text);
}

JNIEXPORT void JNICALL
Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_sendMedia(JNIEnv *env, jobject thiz, jint type,
                                                             jbyteArray header, jbyteArray data, jlong self) {
    camera *cam = (camera *) (intptr_t) self;
    jsize header_len = header == NULL ? 0 : (*env)->GetArrayLength(env, header);
    jsize data_len = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    unsigned char *head = malloc(5 + (size_t) header_len);
    uint32_t len = htonl((uint32_t) header_len);
    head[0] = (unsigned char) type;
    memcpy(head + 1, &len, 4);
    if (header_len > 0) {
        (*env)->GetByteArrayRegion(env, header, 0, header_len, (jbyte *) head + 5);
    }
    jbyte *payload = data_len > 0 ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    write_record(cam, REC_MEDIA, head, 5 + (uint32_t) header_len, payload, (uint32_t) data_len, NULL, 0);
    if (payload != NULL) {
        (*env)->ReleaseByteArrayElements(env, data, payload, JNI_ABORT);
    }
    free(head);
}

JNIEXPORT jint JNICALL
Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_disConnect(JNIEnv *env, jobject thiz, jlong self) {
    return end_link((camera *) (intptr_t) self);
}

JNIEXPORT void JNICALL
Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_release(JNIEnv *env, jobject thiz, jlong self) {
    camera *cam = (camera *) (intptr_t) self;
    end_link(cam);
    put_ref(env, cam);
}
