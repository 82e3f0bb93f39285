/*
 * Stand-in for the engine's native library "game" (the cocos2d-x game itself is not rebuilt): it
 * implements the native methods that the Java side declares, and prints what each was handed
 * through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

static const char *chars(JNIEnv *env, jstring s)
{
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

JNIEXPORT void JNICALL Java_com_pay_tocpp_tocpp_nativeSynPaySuccess(JNIEnv *env, jclass cls, jstring orderNo, jstring serialNo)
{
    char line[512];
    snprintf(line, sizeof line, "game: synPaySuccess order=%s serial=%s", chars(env, orderNo), chars(env, serialNo));
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_pay_tocpp_tocpp_nativeSynPayFail(JNIEnv *env, jclass cls)
{
    say(env, "game: synPayFail");
}

JNIEXPORT void JNICALL Java_com_pay_tocpp_tocpp_nativeLoginSuccess(JNIEnv *env, jclass cls)
{
    say(env, "game: loginSuccess");
}

JNIEXPORT void JNICALL Java_com_pay_tocpp_tocpp_nativeLoginFail(JNIEnv *env, jclass cls)
{
    say(env, "game: loginFail");
}
