/*
 * libtt3_utils: the project's own native helper for the ad SDK.
 * - com.syrino.util.TpUtilXml: a small XML reader (libxml2) walked by "name/index/" paths.
 * - com.syrino.util.TpUnpack: unpacks a downloaded zip pack (libzip) into a folder.
 */
#include <jni.h>
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <libxml/parser.h>
#include <libxml/tree.h>
#include <zip.h>

/* An open document and its current context element. */
typedef struct {
	xmlDocPtr doc;
	xmlNodePtr ctx;
} tp_xml;

/*
 * Java keeps an int, so handles are slot numbers + 1 in a growing table (0 means failure).
 * Callers do not always close, so the table grows instead of running out.
 */
static tp_xml **g_slots = NULL;
static int g_slot_count = 0;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static tp_xml *get_xml(jint handle)
{
	tp_xml *x = NULL;
	pthread_mutex_lock(&g_lock);
	if (handle > 0 && handle <= g_slot_count)
		x = g_slots[handle - 1];
	pthread_mutex_unlock(&g_lock);
	return x;
}

static jint put_xml(tp_xml *x)
{
	int i;
	jint handle = 0;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < g_slot_count && g_slots[i] != NULL; i++)
		;
	if (i == g_slot_count) {
		tp_xml **grown = realloc(g_slots, (g_slot_count + 16) * sizeof(tp_xml *));
		if (grown != NULL) {
			memset(grown + g_slot_count, 0, 16 * sizeof(tp_xml *));
			g_slots = grown;
			g_slot_count += 16;
		}
	}
	if (i < g_slot_count) {
		g_slots[i] = x;
		handle = i + 1;
	}
	pthread_mutex_unlock(&g_lock);
	return handle;
}

/* The index-th child element of parent named name, or NULL. */
static xmlNodePtr find_child(xmlNodePtr parent, const char *name, long index)
{
	xmlNodePtr n;
	for (n = parent->children; n != NULL; n = n->next) {
		if (n->type == XML_ELEMENT_NODE && xmlStrEqual(n->name, BAD_CAST name) && index-- == 0)
			return n;
	}
	return NULL;
}

/* A Java String from UTF-8 bytes (NewStringUTF would mangle characters outside the BMP). */
static jstring new_string(JNIEnv *env, const char *utf8)
{
	jsize len = (jsize)strlen(utf8);
	jbyteArray bytes = (*env)->NewByteArray(env, len);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	(*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)utf8);
	return (jstring)(*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jint JNICALL Java_com_syrino_util_TpUtilXml_c_1open(JNIEnv *env, jclass cls, jstring file_name)
{
	const char *path;
	xmlDocPtr doc;
	tp_xml *x;
	jint handle = 0;

	if (file_name == NULL)
		return 0;
	path = (*env)->GetStringUTFChars(env, file_name, NULL);
	doc = xmlReadFile(path, NULL, XML_PARSE_NONET);
	(*env)->ReleaseStringUTFChars(env, file_name, path);
	if (doc == NULL || xmlDocGetRootElement(doc) == NULL) {
		xmlFreeDoc(doc);
		return 0;
	}
	x = malloc(sizeof(tp_xml));
	if (x != NULL) {
		x->doc = doc;
		x->ctx = xmlDocGetRootElement(doc);
		handle = put_xml(x);
	}
	if (handle == 0) {
		free(x);
		xmlFreeDoc(doc);
	}
	return handle;
}

JNIEXPORT void JNICALL Java_com_syrino_util_TpUtilXml_c_1close(JNIEnv *env, jclass cls, jint handle)
{
	tp_xml *x = NULL;
	pthread_mutex_lock(&g_lock);
	if (handle > 0 && handle <= g_slot_count) {
		x = g_slots[handle - 1];
		g_slots[handle - 1] = NULL;
	}
	pthread_mutex_unlock(&g_lock);
	if (x != NULL) {
		xmlFreeDoc(x->doc);
		free(x);
	}
}

/*
 * context is an absolute path of name/index pairs from the document, e.g. "root/0/Section/0/"
 * (the trailing '/' is optional). On any miss the old context is kept and false returned.
 */
JNIEXPORT jboolean JNICALL Java_com_syrino_util_TpUtilXml_c_1set_1context(JNIEnv *env, jclass cls, jint handle, jstring context)
{
	tp_xml *x = get_xml(handle);
	xmlNodePtr node;
	char *path, *name, *num, *end, *rest;
	jboolean ok = JNI_TRUE;
	long index;

	if (x == NULL || context == NULL)
		return JNI_FALSE;
	{
		const char *c = (*env)->GetStringUTFChars(env, context, NULL);
		path = strdup(c);
		(*env)->ReleaseStringUTFChars(env, context, c);
	}
	if (path == NULL)
		return JNI_FALSE;
	node = (xmlNodePtr)x->doc;
	rest = path;
	while (ok && *rest != '\0') {
		name = rest;
		num = strchr(name, '/');
		if (num == NULL || num == name) {
			ok = JNI_FALSE;
			break;
		}
		*num++ = '\0';
		end = strchr(num, '/');
		if (end != NULL)
			*end++ = '\0';
		rest = end != NULL ? end : num + strlen(num);
		errno = 0;
		index = strtol(num, &end, 10);
		if (*num == '\0' || *end != '\0' || errno != 0 || index < 0)
			ok = JNI_FALSE;
		else if ((node = find_child(node, name, index)) == NULL)
			ok = JNI_FALSE;
	}
	/* an empty path names the document itself, which is no element */
	if (ok && node->type == XML_ELEMENT_NODE)
		x->ctx = node;
	else
		ok = JNI_FALSE;
	free(path);
	return ok;
}

JNIEXPORT jint JNICALL Java_com_syrino_util_TpUtilXml_c_1get_1value_1count(JNIEnv *env, jclass cls, jint handle, jstring tag)
{
	tp_xml *x = get_xml(handle);
	const char *name;
	xmlNodePtr n;
	jint count = 0;

	if (x == NULL || tag == NULL)
		return 0;
	name = (*env)->GetStringUTFChars(env, tag, NULL);
	for (n = x->ctx->children; n != NULL; n = n->next) {
		if (n->type == XML_ELEMENT_NODE && xmlStrEqual(n->name, BAD_CAST name))
			count++;
	}
	(*env)->ReleaseStringUTFChars(env, tag, name);
	return count;
}

/* Appends the text of the index-th child named tag, trimmed of surrounding white space. */
JNIEXPORT jboolean JNICALL Java_com_syrino_util_TpUtilXml_c_1get_1string(JNIEnv *env, jclass cls, jint handle, jstring tag, jint index, jobject value)
{
	tp_xml *x = get_xml(handle);
	const char *name;
	xmlNodePtr n = NULL;
	xmlChar *text;
	char *s, *e;
	jclass sb;
	jmethodID append;

	if (x == NULL || tag == NULL || value == NULL || index < 0)
		return JNI_FALSE;
	name = (*env)->GetStringUTFChars(env, tag, NULL);
	n = find_child(x->ctx, name, index);
	(*env)->ReleaseStringUTFChars(env, tag, name);
	if (n == NULL || (text = xmlNodeGetContent(n)) == NULL)
		return JNI_FALSE;
	for (s = (char *)text; *s == ' ' || *s == '\t' || *s == '\r' || *s == '\n'; s++)
		;
	for (e = s + strlen(s); e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n'); e--)
		;
	*e = '\0';
	sb = (*env)->GetObjectClass(env, value);
	append = (*env)->GetMethodID(env, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
	(*env)->CallObjectMethod(env, value, append, new_string(env, s));
	xmlFree(text);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

/* mkdir -p for every folder in path up to its last '/'. */
static int make_parents(char *path)
{
	char *p;
	for (p = strchr(path + 1, '/'); p != NULL; p = strchr(p + 1, '/')) {
		*p = '\0';
		if (mkdir(path, 0755) != 0 && errno != EEXIST) {
			*p = '/';
			return 0;
		}
		*p = '/';
	}
	return 1;
}

static int unpack(const char *file, const char *dir)
{
	char path[PATH_MAX], buf[16384];
	zip_t *za;
	zip_int64_t i, count, got;
	int ok = 1, err = 0;

	za = zip_open(file, ZIP_RDONLY, &err);
	if (za == NULL)
		return 0;
	count = zip_get_num_entries(za, 0);
	for (i = 0; ok && i < count; i++) {
		/* raw names: written as stored, whatever code page the packer used */
		const char *name = zip_get_name(za, i, ZIP_FL_ENC_RAW);
		zip_file_t *zf;
		FILE *out;
		size_t len;

		got = 0;

		if (name == NULL
		    || snprintf(path, sizeof(path), "%s%s", dir, name) >= (int)sizeof(path)) {
			ok = 0;
			break;
		}
		len = strlen(path);
		if (!make_parents(path)) {
			ok = 0;
			break;
		}
		if (path[len - 1] == '/')	/* a folder entry: make_parents made it */
			continue;
		zf = zip_fopen_index(za, i, 0);
		out = zf != NULL ? fopen(path, "wb") : NULL;
		if (out == NULL)
			ok = 0;
		while (ok && (got = zip_fread(zf, buf, sizeof(buf))) > 0) {
			if (fwrite(buf, 1, (size_t)got, out) != (size_t)got)
				ok = 0;
		}
		if (got < 0)
			ok = 0;
		if (out != NULL && fclose(out) != 0)
			ok = 0;
		if (zf != NULL)
			zip_fclose(zf);
	}
	zip_close(za);
	return ok;
}

/* dest_dir comes with a trailing '/' (TpUnpack adds it) and already exists. */
JNIEXPORT jboolean JNICALL Java_com_syrino_util_TpUnpack_c_1unpack_1file(JNIEnv *env, jclass cls, jstring file, jstring dest_dir)
{
	const char *f, *d;
	int ok;

	if (file == NULL || dest_dir == NULL)
		return JNI_FALSE;
	f = (*env)->GetStringUTFChars(env, file, NULL);
	d = (*env)->GetStringUTFChars(env, dest_dir, NULL);
	ok = unpack(f, d);
	(*env)->ReleaseStringUTFChars(env, file, f);
	(*env)->ReleaseStringUTFChars(env, dest_dir, d);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	xmlInitParser();	/* once, before threads parse */
	return JNI_VERSION_1_4;
}
