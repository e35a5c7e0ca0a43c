/*
 * Stand-in for the game's C++ side, which is not rebuilt here: it implements UtilImpl's native
 * callbackReviewFeedback and writes the result code it gets to stderr (System.err).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_jp_co_zenrerix_starsbase_UtilImpl_callbackReviewFeedback(JNIEnv *env, jclass clazz, jint resultcode)
{
	char line[64];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");

	snprintf(line, sizeof line, "callbackReviewFeedback resultcode=%d", (int) resultcode);
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}
