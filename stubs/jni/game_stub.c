/*
 * Stand-in for libGame, the game's native 3D engine, which is not part of this source: every
 * native method of com.crystal.geart3d.GTNativeInterface, each logging its call and arguments and
 * returning 0. The log goes to stdout, and is also appended to the file named by the Java system
 * property "game.stub.log" when that is set. nativeOnEvent logs its bytes in hex.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void stub_log(JNIEnv *env, const char *line)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "game.stub.log");
	jstring path = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
	printf("libGame: %s\n", line);
	fflush(stdout);
	if (path != NULL) {
		const char *p = (*env)->GetStringUTFChars(env, path, NULL);
		FILE *f = fopen(p, "a");
		if (f != NULL) {
			fprintf(f, "%s\n", line);
			fclose(f);
		}
		(*env)->ReleaseStringUTFChars(env, path, p);
	}
}

/* Logs "name(args)" where args is a printf format over the call's arguments. */
#define LOG_CALL(...) do { char _line[4096]; snprintf(_line, sizeof(_line), __VA_ARGS__); stub_log(env, _line); } while (0)

static const char *utf(JNIEnv *env, jstring s)
{
	return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

#define FN(name) Java_com_crystal_geart3d_GTNativeInterface_##name

JNIEXPORT jint JNICALL FN(nativeInit)(JNIEnv *env, jobject self, jint w, jint h, jstring path)
{
	const char *p = utf(env, path);
	LOG_CALL("nativeInit(%d, %d, %s)", w, h, p);
	release(env, path, p);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeInputCallback)(JNIEnv *env, jobject self, jstring text, jboolean ret, jint edit)
{
	const char *t = utf(env, text);
	LOG_CALL("nativeInputCallback(%s, %s, %d)", t, ret ? "true" : "false", edit);
	release(env, text, t);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativePayCallback)(JNIEnv *env, jobject self, jstring value, jint money)
{
	const char *v = utf(env, value);
	LOG_CALL("nativePayCallback(%s, %d)", v, money);
	release(env, value, v);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeLoginCallback)(JNIEnv *env, jobject self, jstring user, jstring ticket)
{
	const char *u = utf(env, user);
	const char *t = utf(env, ticket);
	LOG_CALL("nativeLoginCallback(%s, %s)", u, t);
	release(env, user, u);
	release(env, ticket, t);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeGetCopycontent)(JNIEnv *env, jobject self, jstring content)
{
	const char *c = utf(env, content);
	LOG_CALL("nativeGetCopycontent(%s)", c);
	release(env, content, c);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeOnEvent)(JNIEnv *env, jobject self, jbyteArray ev)
{
	jsize n = (*env)->GetArrayLength(env, ev);
	jbyte *b = (*env)->GetByteArrayElements(env, ev, NULL);
	char *line = malloc(32 + 2 * n);
	int len = sprintf(line, "nativeOnEvent(");
	for (jsize i = 0; i < n; i++)
		len += sprintf(line + len, "%02x", (unsigned char)b[i]);
	strcpy(line + len, ")");
	stub_log(env, line);
	free(line);
	(*env)->ReleaseByteArrayElements(env, ev, b, JNI_ABORT);
	return 0;
}

#define NO_ARGS(name) \
	JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject self) \
	{ \
		LOG_CALL(#name "()"); \
		return 0; \
	}

NO_ARGS(nativeDeinit)
NO_ARGS(nativeResume)
NO_ARGS(nativePause)
NO_ARGS(nativeUpdate)
NO_ARGS(nativeNdNoUpdate)
NO_ARGS(nativeDraw)
