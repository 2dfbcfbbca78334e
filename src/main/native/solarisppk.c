/*
 * The native methods of SolarisFileServiceImpl: file modes, owners and times, the umask and the
 * free space of a partition. Every failure throws ServiceException(2, "<what failed>: <reason>").
 */
#include <errno.h>
#include <grp.h>
#include <pwd.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <sys/time.h>
#include <sys/types.h>
#include <unistd.h>

#include "com_installshield_wizard_platform_solaris_SolarisFileServiceImpl.h"

#define FN(name) Java_com_installshield_wizard_platform_solaris_SolarisFileServiceImpl_##name

static void fail(JNIEnv *env, const char *what, const char *subject, const char *reason)
{
    char message[1024];
    jclass cls = (*env)->FindClass(env, "com/installshield/wizard/service/ServiceException");
    jmethodID init;
    jobject exc;

    if (cls == NULL)
        return;
    init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    snprintf(message, sizeof message, "%s %s: %s", what, subject ? subject : "", reason);
    exc = (*env)->NewObject(env, cls, init, (jint) 2, (*env)->NewStringUTF(env, message));
    if (exc != NULL)
        (*env)->Throw(env, (jthrowable) exc);
}

/* stat()s the file named by a Java string; on failure throws and returns -1. */
static int statFile(JNIEnv *env, jstring fileName, struct stat *st)
{
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    int rc;

    if (path == NULL)
        return -1;
    rc = stat(path, st);
    if (rc != 0)
        fail(env, "cannot read the attributes of", path, strerror(errno));
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    return rc;
}

/* Sets the modified and accessed times (in milliseconds) of a file. */
static void setTimes(JNIEnv *env, jstring fileName, jlong modified, jlong accessed)
{
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    struct timeval tv[2];

    if (path == NULL)
        return;
    tv[0].tv_sec = (time_t) (accessed / 1000);
    tv[0].tv_usec = (suseconds_t) (accessed % 1000) * 1000;
    tv[1].tv_sec = (time_t) (modified / 1000);
    tv[1].tv_usec = (suseconds_t) (modified % 1000) * 1000;
    if (utimes(path, tv) != 0)
        fail(env, "cannot set the times of", path, strerror(errno));
    (*env)->ReleaseStringUTFChars(env, fileName, path);
}

JNIEXPORT jint JNICALL FN(getFileMode)(JNIEnv *env, jobject self, jstring fileName)
{
    struct stat st;

    if (statFile(env, fileName, &st) != 0)
        return 0;
    return (jint) (st.st_mode & 07777);
}

JNIEXPORT void JNICALL FN(setFileMode)(JNIEnv *env, jobject self, jstring fileName, jint mode)
{
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);

    if (path == NULL)
        return;
    if (chmod(path, (mode_t) mode) != 0)
        fail(env, "cannot change the mode of", path, strerror(errno));
    (*env)->ReleaseStringUTFChars(env, fileName, path);
}

JNIEXPORT jstring JNICALL FN(getFileOwner)(JNIEnv *env, jobject self, jstring fileName)
{
    struct stat st;
    struct passwd *pw;
    char id[32];

    if (statFile(env, fileName, &st) != 0)
        return NULL;
    pw = getpwuid(st.st_uid);
    if (pw != NULL)
        return (*env)->NewStringUTF(env, pw->pw_name);
    snprintf(id, sizeof id, "%ld", (long) st.st_uid);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL FN(getFileOwnerGroup)(JNIEnv *env, jobject self, jstring fileName)
{
    struct stat st;
    struct group *gr;
    char id[32];

    if (statFile(env, fileName, &st) != 0)
        return NULL;
    gr = getgrgid(st.st_gid);
    if (gr != NULL)
        return (*env)->NewStringUTF(env, gr->gr_name);
    snprintf(id, sizeof id, "%ld", (long) st.st_gid);
    return (*env)->NewStringUTF(env, id);
}

/* Looks up a user's id; on failure throws and returns 0. */
static int lookupUser(JNIEnv *env, jstring user, uid_t *uid)
{
    const char *name = (*env)->GetStringUTFChars(env, user, NULL);
    struct passwd *pw;

    if (name == NULL)
        return 0;
    errno = 0;
    pw = getpwnam(name);
    if (pw != NULL)
        *uid = pw->pw_uid;
    else
        fail(env, "unknown user", name, errno ? strerror(errno) : "no such user");
    (*env)->ReleaseStringUTFChars(env, user, name);
    return pw != NULL;
}

/* Looks up a group's id; on failure throws and returns 0. */
static int lookupGroup(JNIEnv *env, jstring group, gid_t *gid)
{
    const char *name = (*env)->GetStringUTFChars(env, group, NULL);
    struct group *gr;

    if (name == NULL)
        return 0;
    errno = 0;
    gr = getgrnam(name);
    if (gr != NULL)
        *gid = gr->gr_gid;
    else
        fail(env, "unknown group", name, errno ? strerror(errno) : "no such group");
    (*env)->ReleaseStringUTFChars(env, group, name);
    return gr != NULL;
}

/* A null user or group leaves that one as it is. */
JNIEXPORT void JNICALL FN(chown)(JNIEnv *env, jobject self, jstring fileName, jstring user, jstring group)
{
    uid_t uid = (uid_t) -1;
    gid_t gid = (gid_t) -1;
    const char *path;

    if (user != NULL && !lookupUser(env, user, &uid))
        return;
    if (group != NULL && !lookupGroup(env, group, &gid))
        return;
    path = (*env)->GetStringUTFChars(env, fileName, NULL);
    if (path == NULL)
        return;
    if (chown(path, uid, gid) != 0)
        fail(env, "cannot change the owner of", path, strerror(errno));
    (*env)->ReleaseStringUTFChars(env, fileName, path);
}

JNIEXPORT void JNICALL FN(setFileModified)(JNIEnv *env, jobject self, jstring fileName, jlong modified)
{
    struct stat st;

    if (statFile(env, fileName, &st) != 0)
        return;
    setTimes(env, fileName, modified, (jlong) st.st_atime * 1000);
}

JNIEXPORT void JNICALL FN(setFileTimes)(JNIEnv *env, jobject self, jstring fileName,
                                        jlong created, jlong modified, jlong accessed)
{
    /* Unix keeps no creation time */
    setTimes(env, fileName, modified, accessed);
}

JNIEXPORT jint JNICALL FN(getSystemUMask)(JNIEnv *env, jobject self)
{
    mode_t mask = umask(022);

    umask(mask);
    return (jint) mask;
}

JNIEXPORT void JNICALL FN(setSystemUMask)(JNIEnv *env, jobject self, jint mask)
{
    umask((mode_t) mask);
}

JNIEXPORT jlong JNICALL FN(getPartitionFreeSpace)(JNIEnv *env, jobject self, jstring partitionName)
{
    const char *path = (*env)->GetStringUTFChars(env, partitionName, NULL);
    struct statvfs vfs;
    jlong freeBytes = 0;

    if (path == NULL)
        return 0;
    if (statvfs(path, &vfs) != 0)
        fail(env, "cannot read the free space of", path, strerror(errno));
    else
        freeBytes = (jlong) vfs.f_bavail * (jlong) vfs.f_frsize;
    (*env)->ReleaseStringUTFChars(env, partitionName, path);
    return freeBytes;
}
