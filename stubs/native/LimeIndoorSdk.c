/*
 * Stand-in for the native positioning library LimeIndoorSdk, which is not part of this
 * repository. This JNI shim only forwards each native method that the Java code calls, with its
 * arguments unchanged, to the static method of the same name of the Java stand-in engine
 * com.welbera.stubs.NativeEngine (stubs/java). gcc builds it into libLimeIndoorSdk.so during
 * the Maven build.
 */
#include <jni.h>

#define ENGINE_CLASS "com/welbera/stubs/NativeEngine"

static jclass engine(JNIEnv *env)
{
	return (*env)->FindClass(env, ENGINE_CLASS);
}

JNIEXPORT void JNICALL
Java_com_welbera_positioningengine_jni_PositioningEngineJniHelper_initialize(
		JNIEnv *env, jclass cls, jobject context, jstring config, jboolean debug)
{
	jclass c = engine(env);
	if (c == NULL) return;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "initialize",
			"(Landroid/content/Context;Ljava/lang/String;Z)V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, context, config, debug);
}

JNIEXPORT void JNICALL
Java_com_welbera_positioningengine_jni_PositioningEngineJniHelper_initializeWithBeaconList(
		JNIEnv *env, jclass cls, jobject context, jstring config, jboolean debug, jobjectArray beacons)
{
	jclass c = engine(env);
	if (c == NULL) return;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "initializeWithBeaconList",
			"(Landroid/content/Context;Ljava/lang/String;Z[Ljava/lang/Object;)V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, context, config, debug, beacons);
}

JNIEXPORT void JNICALL
Java_com_welbera_positioningengine_jni_PositioningEngineJniHelper_setPositioningProperty(
		JNIEnv *env, jclass cls, jboolean b1, jint i1, jint i2, jboolean b2, jboolean b3, jint i3)
{
	jclass c = engine(env);
	if (c == NULL) return;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "setPositioningProperty", "(ZIIZZI)V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, b1, i1, i2, b2, b3, i3);
}

JNIEXPORT void JNICALL
Java_com_welbera_positioningengine_jni_PositioningEngineJniHelper_addBeaconList(
		JNIEnv *env, jclass cls, jobjectArray beacons)
{
	jclass c = engine(env);
	if (c == NULL) return;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "addBeaconList", "([Ljava/lang/Object;)V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, beacons);
}

JNIEXPORT jint JNICALL
Java_com_welbera_indoorcommon_jni_NativeHelper_integrateGml(
		JNIEnv *env, jclass cls, jobject context, jstring s1, jstring s2, jstring s3)
{
	jclass c = engine(env);
	if (c == NULL) return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "integrateGml",
			"(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
	if (m == NULL) return -1;
	return (*env)->CallStaticIntMethod(env, c, m, context, s1, s2, s3);
}

JNIEXPORT jint JNICALL
Java_com_welbera_indoorcommon_jni_NativeHelper_sendNativeMessage(
		JNIEnv *env, jclass cls, jint msg, jint p1, jint p2, jstring s1, jstring s2, jstring s3)
{
	jclass c = engine(env);
	if (c == NULL) return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "sendNativeMessage",
			"(IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
	if (m == NULL) return -1;
	return (*env)->CallStaticIntMethod(env, c, m, msg, p1, p2, s1, s2, s3);
}
