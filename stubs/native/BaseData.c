/*
 * Stand-in for the native engine libBaseData, which the reader loads with
 * System.loadLibrary("BaseData") and which is not in the repository.
 * Each of its 23 native methods is forwarded here to a static method of one Java class,
 * com.misaza.reader.engine.NativeEngine (stubs/), that does the work; the receiver
 * (or, for the static deleteParsedCache, nothing) comes first.
 * The build compiles this file with gcc into libBaseData.so for the machine it runs on.
 */
#include <jni.h>

#define ENGINE "com/misaza/reader/engine/NativeEngine"
#define S "Ljava/lang/String;"
#define RS "Lcom/misaza/reader/page/service/ReaderService;"
#define NFS "Lcom/misaza/reader/data/format/NativeFormatService;"
#define BM "Lcom/misaza/reader/data/bookmodel/BookModel;"

/* Finds the engine's static method; NULL (with a Java exception pending) when it is missing. */
static jmethodID find(JNIEnv *env, jclass *engine, const char *name, const char *sig) {
	*engine = (*env)->FindClass(env, ENGINE);
	if (*engine == NULL) {
		return NULL;
	}
	return (*env)->GetStaticMethodID(env, *engine, name, sig);
}

/* ReaderService */

JNIEXPORT jint JNICALL Java_com_misaza_reader_page_service_ReaderService_initParameter(JNIEnv *env, jobject self,
		jstring deviceBrand, jstring systemModel, jstring systemLanguage, jstring systemVersion, jstring edition,
		jstring sdkVersion, jstring appId, jstring appKey, jstring userId, jobject activity) {
	jclass c;
	jmethodID m = find(env, &c, "initParameter", "(" RS S S S S S S S S S "Landroid/app/Activity;)I");
	if (m == NULL) return 0;
	return (*env)->CallStaticIntMethod(env, c, m, self, deviceBrand, systemModel, systemLanguage, systemVersion,
			edition, sdkVersion, appId, appKey, userId, activity);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_initRowHeadTailChar(JNIEnv *env, jobject self,
		jobject headCharList, jint headSize, jobject tailCharList, jint tailSize) {
	jclass c;
	jmethodID m = find(env, &c, "initRowHeadTailChar", "(" RS "Ljava/util/List;ILjava/util/List;I)V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, self, headCharList, headSize, tailCharList, tailSize);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_openBook(JNIEnv *env, jobject self,
		jobject activity) {
	jclass c;
	jmethodID m = find(env, &c, "openBook", "(" RS "Landroid/app/Activity;)V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, self, activity);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_setDecrypt(JNIEnv *env, jobject self,
		jint enableDecrypt) {
	jclass c;
	jmethodID m = find(env, &c, "setDecrypt", "(" RS "I)V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, self, enableDecrypt);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_deleteParsedCache(JNIEnv *env, jclass self,
		jstring path, jstring dataDirectory) {
	jclass c;
	jmethodID m = find(env, &c, "deleteParsedCache", "(" S S ")V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, path, dataDirectory);
}

/* The seven debug natives all go to NativeEngine.debug(receiver, name, number, index). */
static void debug(JNIEnv *env, jobject self, const char *name, jint number, jint index) {
	jclass c;
	jmethodID m = find(env, &c, "debug", "(" RS S "II)V");
	if (m == NULL) return;
	jstring jname = (*env)->NewStringUTF(env, name);
	if (jname == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, self, jname, number, index);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debug(JNIEnv *env, jobject self, jint info) {
	debug(env, self, "debug", info, 0);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugSerial(JNIEnv *env, jobject self, jint number) {
	debug(env, self, "debugSerial", number, 0);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugPageRowContent(JNIEnv *env, jobject self, jint number) {
	debug(env, self, "debugPageRowContent", number, 0);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugPageContent(JNIEnv *env, jobject self, jint number, jint index) {
	debug(env, self, "debugPageContent", number, index);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugHtmlFileName(JNIEnv *env, jobject self, jint number) {
	debug(env, self, "debugHtmlFileName", number, 0);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugNetWork(JNIEnv *env, jobject self, jint number) {
	debug(env, self, "debugNetWork", number, 0);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugEnvironment(JNIEnv *env, jobject self, jint number) {
	debug(env, self, "debugEnvironment", number, 0);
}

/* NativeFormatService */

JNIEXPORT jint JNICALL Java_com_misaza_reader_data_format_NativeFormatService_readModelNative(JNIEnv *env, jobject self,
		jobject model, jobject area, jobject extrasmap, jstring fileName, jstring bookTime, jstring optionsXML,
		jstring language, jstring tempDir, jint workingThreadsCount) {
	jclass c;
	jmethodID m = find(env, &c, "readModelNative", "(" NFS BM "Ljava/util/Map;Ljava/util/Map;" S S S S S "I)I");
	if (m == NULL) return 0;
	return (*env)->CallStaticIntMethod(env, c, m, self, model, area, extrasmap, fileName, bookTime, optionsXML,
			language, tempDir, workingThreadsCount);
}

JNIEXPORT jint JNICALL Java_com_misaza_reader_data_format_NativeFormatService_cancelReadModel(JNIEnv *env, jobject self,
		jstring bookId) {
	jclass c;
	jmethodID m = find(env, &c, "cancelReadModel", "(" NFS S ")I");
	if (m == NULL) return 0;
	return (*env)->CallStaticIntMethod(env, c, m, self, bookId);
}

/* PageService */

JNIEXPORT jint JNICALL Java_com_misaza_reader_service_text_PageService_getPage(JNIEnv *env, jobject self,
		jobject bookModel, jstring label) {
	jclass c;
	jmethodID m = find(env, &c, "getPage", "(Lcom/misaza/reader/service/text/PageService;" BM S ")I");
	if (m == NULL) return 0;
	return (*env)->CallStaticIntMethod(env, c, m, self, bookModel, label);
}

/* The two BookInfoService classes (sdk and service.bookservice) declare the same four natives. */

static void bookInfoInit(JNIEnv *env, jobject self, jstring filePath, jstring fileExtension) {
	jclass c;
	jmethodID m = find(env, &c, "bookInfoInit", "(Ljava/lang/Object;" S S ")V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, self, filePath, fileExtension);
}

static void bookInfoClear(JNIEnv *env, jobject self, jstring fileExtension) {
	jclass c;
	jmethodID m = find(env, &c, "bookInfoClear", "(Ljava/lang/Object;" S ")V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, self, fileExtension);
}

static jstring getBookCoverPath(JNIEnv *env, jobject self, jstring filePath, jstring fileExtension) {
	jclass c;
	jmethodID m = find(env, &c, "getBookCoverPath", "(Ljava/lang/Object;" S S ")" S);
	if (m == NULL) return NULL;
	return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, filePath, fileExtension);
}

static jint getBook(JNIEnv *env, jobject self, jobject book, jstring filePath, jstring fileExtension) {
	jclass c;
	jmethodID m = find(env, &c, "getBook", "(Ljava/lang/Object;Lcom/misaza/reader/sdk/Book;" S S ")I");
	if (m == NULL) return 0;
	return (*env)->CallStaticIntMethod(env, c, m, self, book, filePath, fileExtension);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_sdk_BookInfoService_init(JNIEnv *env, jobject self, jstring filePath, jstring fileExtension) {
	bookInfoInit(env, self, filePath, fileExtension);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_sdk_BookInfoService_clear(JNIEnv *env, jobject self, jstring fileExtension) {
	bookInfoClear(env, self, fileExtension);
}

JNIEXPORT jstring JNICALL Java_com_misaza_reader_sdk_BookInfoService_getBookCoverPath(JNIEnv *env, jobject self, jstring filePath, jstring fileExtension) {
	return getBookCoverPath(env, self, filePath, fileExtension);
}

JNIEXPORT jint JNICALL Java_com_misaza_reader_sdk_BookInfoService_getBook(JNIEnv *env, jobject self, jobject book, jstring filePath, jstring fileExtension) {
	return getBook(env, self, book, filePath, fileExtension);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_service_bookservice_BookInfoService_init(JNIEnv *env, jobject self, jstring filePath, jstring fileExtension) {
	bookInfoInit(env, self, filePath, fileExtension);
}

JNIEXPORT void JNICALL Java_com_misaza_reader_service_bookservice_BookInfoService_clear(JNIEnv *env, jobject self, jstring fileExtension) {
	bookInfoClear(env, self, fileExtension);
}

JNIEXPORT jstring JNICALL Java_com_misaza_reader_service_bookservice_BookInfoService_getBookCoverPath(JNIEnv *env, jobject self, jstring filePath, jstring fileExtension) {
	return getBookCoverPath(env, self, filePath, fileExtension);
}

JNIEXPORT jint JNICALL Java_com_misaza_reader_service_bookservice_BookInfoService_getBook(JNIEnv *env, jobject self, jobject book, jstring filePath, jstring fileExtension) {
	return getBook(env, self, book, filePath, fileExtension);
}
