/*
 * Stand-in for the device library pmsjni: there is no RAID hardware here. Every native method
 * that the RAID classes declare and call is forwarded, with its arguments, to the static method
 * <Class>_<method> of the Java class PmsDevice (PmsDevice.java beside this file), which keeps one
 * simulated subsystem in memory.
 */
#include <jni.h>
#include <stdarg.h>

static jmethodID device(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, "PmsDevice");
	if (*cls == NULL)
		return NULL;
	return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jint callInt(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID mid = device(env, &cls, name, sig);
	jint rtn;
	va_list args;
	if (mid == NULL)
		return -1;
	va_start(args, sig);
	rtn = (*env)->CallStaticIntMethodV(env, cls, mid, args);
	va_end(args);
	return rtn;
}

static jstring callString(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID mid = device(env, &cls, name, sig);
	jobject rtn;
	va_list args;
	if (mid == NULL)
		return NULL;
	va_start(args, sig);
	rtn = (*env)->CallStaticObjectMethodV(env, cls, mid, args);
	va_end(args);
	return (jstring)rtn;
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Host_apiInitiate(JNIEnv *env, jobject self)
{
	return callInt(env, "Host_apiInitiate", "()I");
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Host_apiFinalize(JNIEnv *env, jobject self)
{
	return callInt(env, "Host_apiFinalize", "()I");
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Host_apiDiscover(JNIEnv *env, jobject self, jobject a0)
{
	return callInt(env, "Host_apiDiscover", "(Ljava/util/List;)I", a0);
}

JNIEXPORT jstring JNICALL Java_com_alderia_raid_Host_apiGetHostOSName(JNIEnv *env, jobject self)
{
	return callString(env, "Host_apiGetHostOSName", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_com_alderia_raid_Host_getNativeLocalTime(JNIEnv *env, jclass self)
{
	return callString(env, "Host_getNativeLocalTime", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_com_alderia_raid_Subsystem_apiGetUISchema(JNIEnv *env, jobject self, jstring a0)
{
	return callString(env, "Subsystem_apiGetUISchema", "(Ljava/lang/String;)Ljava/lang/String;", a0);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Subsystem_apiGetAttribute(JNIEnv *env, jobject self, jstring a0, jobject a1)
{
	return callInt(env, "Subsystem_apiGetAttribute", "(Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Subsystem_apiSetAttribute(JNIEnv *env, jobject self, jstring a0, jobject a1)
{
	return callInt(env, "Subsystem_apiSetAttribute", "(Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Subsystem_apiAction(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2)
{
	return callInt(env, "Subsystem_apiAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Subsystem_apiDiscover(JNIEnv *env, jobject self, jstring a0, jobject a1)
{
	return callInt(env, "Subsystem_apiDiscover", "(Ljava/lang/String;Ljava/util/List;)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Controller_apiGetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jobject a2)
{
	return callInt(env, "Controller_apiGetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Controller_apiSetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jobject a2)
{
	return callInt(env, "Controller_apiSetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Controller_apiAction(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3)
{
	return callInt(env, "Controller_apiAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Controller_apiBinaryAction(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jbyteArray a3)
{
	return callInt(env, "Controller_apiBinaryAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[B)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Controller_apiDiscover(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "Controller_apiDiscover", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/List;)I", a0, a1, a2, a3);
}

JNIEXPORT jstring JNICALL Java_com_alderia_raid_Controller_getEvents(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	return callString(env, "Controller_getEvents", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_PhysicalDrive_apiGetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "PhysicalDrive_apiGetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_PhysicalDrive_apiSetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "PhysicalDrive_apiSetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_PhysicalDrive_apiAction(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4)
{
	return callInt(env, "PhysicalDrive_apiAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_PhysicalDrive_apiDiscover(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "PhysicalDrive_apiDiscover", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/List;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_LogicalDrive_apiGetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "LogicalDrive_apiGetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_LogicalDrive_apiSetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "LogicalDrive_apiSetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_LogicalDrive_apiAction(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4)
{
	return callInt(env, "LogicalDrive_apiAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Extend_apiSetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3, jobject a4)
{
	return callInt(env, "Extend_apiSetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Extend_apiAction(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5)
{
	return callInt(env, "Extend_apiAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Battery_apiGetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "Battery_apiGetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Battery_apiSetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "Battery_apiSetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Battery_apiAction(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4)
{
	return callInt(env, "Battery_apiAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Enclosure_apiGetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "Enclosure_apiGetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Enclosure_apiSetAttribute(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jobject a3)
{
	return callInt(env, "Enclosure_apiSetAttribute", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_alderia_raid_Enclosure_apiAction(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4)
{
	return callInt(env, "Enclosure_apiAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2, a3, a4);
}
