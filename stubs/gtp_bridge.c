/*
 * Stand-in for the native GTP engines "GnuGo-3.8" (BadukEngine) and "Leela-Zero" (BadukEngineB).
 * Built once per class: -DENGINE=<class> -DINIT_ARG=<type of initGTP's argument>.
 * initGTP starts Debian's GNU Go 3.8 as a GTP process, ending one it started before; playGTP sends
 * one command line and returns the whole reply, "= ...\n" or "? ...\n". Leela Zero needs a trained
 * network that no registry serves, so its bridge speaks to GNU Go too; commands that only Leela Zero
 * knows get GNU Go's "? unknown command". GNU Go has its resign switch only as a command-line option,
 * so the bridge takes "resign-allowed N" and Leela Zero's "lz-setoption name resign percentage value V"
 * itself (0 forbids); while resignation is forbidden, genmove plays GNU Go's move that never resigns.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define JOIN(c, f) Java_com_dalmelia_baduk_##c##_##f
#define NAME(c, f) JOIN(c, f)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pid_t engine = 0;
static int to_engine = -1, from_engine = -1, resign_allowed = 1;

JNIEXPORT void JNICALL NAME(ENGINE, initGTP)(JNIEnv *env, jclass cls, INIT_ARG arg) {
    int in[2], out[2];
    pthread_mutex_lock(&lock);
    if (engine > 0) {
        close(to_engine);
        close(from_engine);
        kill(engine, SIGKILL);
        waitpid(engine, NULL, 0);
    }
    /* Close-on-exec, so that an engine holds no other pipe open: each ends with its input. */
    if (pipe2(in, O_CLOEXEC) == 0 && pipe2(out, O_CLOEXEC) == 0 && (engine = fork()) == 0) {
        dup2(in[0], 0);
        dup2(out[1], 1);
        execl("/usr/games/gnugo", "gnugo", "--mode", "gtp", "--quiet", (char *) NULL);
        _exit(127);
    }
    close(in[0]);
    close(out[1]);
    to_engine = in[1];
    from_engine = out[0];
    pthread_mutex_unlock(&lock);
}

/* Sends one command line to GNU Go, under the lock, and returns its whole reply, to be freed. */
static char *ask(const char *text) {
    size_t length = strlen(text), size = 256, used = 0;
    char *reply = malloc(size), c;
    while (length > 0 && (text[length - 1] == '\n' || text[length - 1] == '\r')) length--;
    if (write(to_engine, text, length) == (ssize_t) length && write(to_engine, "\n", 1) == 1) {
        /* A reply ends with an empty line: keep its first newline, drop the second. */
        while (read(from_engine, &c, 1) == 1 && !(c == '\n' && used > 0 && reply[used - 1] == '\n')) {
            if (used + 2 > size) reply = realloc(reply, size *= 2);
            reply[used++] = c;
        }
    }
    reply[used] = 0;
    return reply;
}

JNIEXPORT jstring JNICALL NAME(ENGINE, playGTP)(JNIEnv *env, jclass cls, jstring command) {
    const char *text = (*env)->GetStringUTFChars(env, command, NULL);
    char *reply, colour[16], line[64];
    int value;
    pthread_mutex_lock(&lock);
    if (sscanf(text, "resign-allowed %d", &value) == 1
            || sscanf(text, "lz-setoption name resign percentage value %d", &value) == 1) {
        resign_allowed = value != 0;
        reply = strdup("= \n");
    } else {
        reply = ask(text);
        if (!resign_allowed && strcmp(reply, "= resign\n") == 0 && sscanf(text, "genmove %15s", colour) == 1) {
            /* reg_genmove neither resigns nor plays: play its move, and answer it as genmove's. */
            free(reply);
            snprintf(line, sizeof line, "reg_genmove %s", colour);
            reply = ask(line);
            snprintf(line, sizeof line, "play %s %s", colour, reply + 2);
            free(ask(line));
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, command, text);
    jstring result = (*env)->NewStringUTF(env, reply);
    free(reply);
    return result;
}
