/*
 * lpsolve55j: a small stand-in for lp_solve's Java JNI glue library, which no
 * package registry serves. It backs the native methods of the class
 * lpsolve.LpSolve (Maven artifact com.datumbox:lpsolve:5.5.2.0) and hands every
 * call on to lp_solve 5.5 as shipped in Debian's liblpsolve55-dev. It is linked
 * against the static PIC archive liblpsolve55_pic.a and the static COLAMD
 * library lp_solve uses (from SuiteSparse), so at run time it needs only libc
 * and libm, not lp_solve's packages.
 *
 * Only the natives the program calls are here: init, makeLp, lpSolveVersion,
 * setLpName, setVerbose, setObjFnex, addConstraintex, setColName, setRowName,
 * setBounds, setLowbo, getLowbo, getUpbo, solve, getVariables, printLp and
 * deleteLp. Where lp_solve reports a failure, lpsolve.LpSolveException is
 * thrown. solve() returns lp_solve's result code as it is.
 */

#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <lp_lib.h>

static jfieldID lpField;

/* Throws lpsolve.LpSolveException with the given message. */
static void throwLpEx(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "lpsolve/LpSolveException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

/* Returns the lprec of this object, or NULL (with an exception if wanted). */
static lprec *getLprec(JNIEnv *env, jobject obj, int throwIfNull)
{
    lprec *lp = (lprec *) (intptr_t) (*env)->GetLongField(env, obj, lpField);
    if (lp == NULL && throwIfNull) {
        throwLpEx(env, "The LP has been deleted");
    }
    return lp;
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_init(JNIEnv *env, jclass cls)
{
    lpField = (*env)->GetFieldID(env, cls, "lp", "J");
}

JNIEXPORT jobject JNICALL Java_lpsolve_LpSolve_makeLp(JNIEnv *env, jclass cls,
        jint rows, jint columns)
{
    jmethodID ctor;
    jobject obj;
    lprec *lp = make_lp(rows, columns);

    if (lp == NULL) {
        throwLpEx(env, "make_lp failed");
        return NULL;
    }
    ctor = (*env)->GetMethodID(env, cls, "<init>", "(J)V");
    if (ctor == NULL) {
        delete_lp(lp);
        return NULL;
    }
    obj = (*env)->NewObject(env, cls, ctor, (jlong) (intptr_t) lp);
    if (obj == NULL) {
        delete_lp(lp);
    }
    return obj;
}

JNIEXPORT jobject JNICALL Java_lpsolve_LpSolve_lpSolveVersion(JNIEnv *env, jclass cls)
{
    int major, minor, release, build;
    jclass vcls;
    jmethodID ctor;

    (void) cls;
    lp_solve_version(&major, &minor, &release, &build);
    vcls = (*env)->FindClass(env, "lpsolve/VersionInfo");
    if (vcls == NULL) {
        return NULL;
    }
    ctor = (*env)->GetMethodID(env, vcls, "<init>", "(IIII)V");
    if (ctor == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, vcls, ctor, major, minor, release, build);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setLpName(JNIEnv *env, jobject obj, jstring name)
{
    lprec *lp = getLprec(env, obj, 1);
    const char *s;
    MYBOOL ok;

    if (lp == NULL) {
        return;
    }
    s = (name != NULL) ? (*env)->GetStringUTFChars(env, name, NULL) : "";
    if (s == NULL) {
        return;
    }
    ok = set_lp_name(lp, (char *) s);
    if (name != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, s);
    }
    if (!ok) {
        throwLpEx(env, "set_lp_name failed");
    }
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setVerbose(JNIEnv *env, jobject obj, jint verbose)
{
    lprec *lp = getLprec(env, obj, 0);
    if (lp != NULL) {
        set_verbose(lp, verbose);
    }
}

/*
 * Shared by setObjFnex and addConstraintex: copies the Java arrays, checks that
 * they hold at least count entries and calls lp_solve. A NULL colno array means
 * the row is given densely, as in lp_solve.
 */
static void setRow(JNIEnv *env, jobject obj, jint count, jdoubleArray row,
        jintArray colno, int isConstraint, jint constrType, jdouble rh)
{
    lprec *lp = getLprec(env, obj, 1);
    jdouble *r = NULL;
    jint *c = NULL;
    int *ci = NULL;
    MYBOOL ok = FALSE;
    int i;

    if (lp == NULL) {
        return;
    }
    if (row == NULL || count < 0 || (*env)->GetArrayLength(env, row) < count
            || (colno != NULL && (*env)->GetArrayLength(env, colno) < count)) {
        throwLpEx(env, isConstraint ? "add_constraintex: bad arguments" : "set_obj_fnex: bad arguments");
        return;
    }
    r = (*env)->GetDoubleArrayElements(env, row, NULL);
    if (r == NULL) {
        return;
    }
    if (colno != NULL) {
        c = (*env)->GetIntArrayElements(env, colno, NULL);
        ci = malloc(sizeof(int) * (count > 0 ? count : 1));
        if (c == NULL || ci == NULL) {
            goto done;
        }
        for (i = 0; i < count; i++) {
            ci[i] = c[i];
        }
    }
    if (isConstraint) {
        ok = add_constraintex(lp, count, (REAL *) r, ci, constrType, rh);
    } else {
        ok = set_obj_fnex(lp, count, (REAL *) r, ci);
    }
done:
    if (c != NULL) {
        (*env)->ReleaseIntArrayElements(env, colno, c, JNI_ABORT);
    }
    free(ci);
    (*env)->ReleaseDoubleArrayElements(env, row, r, JNI_ABORT);
    if (!ok && !(*env)->ExceptionCheck(env)) {
        throwLpEx(env, isConstraint ? "add_constraintex failed" : "set_obj_fnex failed");
    }
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setObjFnex(JNIEnv *env, jobject obj,
        jint count, jdoubleArray row, jintArray colno)
{
    setRow(env, obj, count, row, colno, 0, 0, 0.0);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_addConstraintex(JNIEnv *env, jobject obj,
        jint count, jdoubleArray row, jintArray colno, jint constrType, jdouble rh)
{
    setRow(env, obj, count, row, colno, 1, constrType, rh);
}

/* Shared by setColName and setRowName. */
static void setName(JNIEnv *env, jobject obj, jint index, jstring name, int isCol)
{
    lprec *lp = getLprec(env, obj, 1);
    const char *s;
    MYBOOL ok;

    if (lp == NULL) {
        return;
    }
    if (name == NULL) {
        throwLpEx(env, isCol ? "set_col_name: name is null" : "set_row_name: name is null");
        return;
    }
    s = (*env)->GetStringUTFChars(env, name, NULL);
    if (s == NULL) {
        return;
    }
    ok = isCol ? set_col_name(lp, index, (char *) s) : set_row_name(lp, index, (char *) s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    if (!ok) {
        throwLpEx(env, isCol ? "set_col_name failed" : "set_row_name failed");
    }
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setColName(JNIEnv *env, jobject obj,
        jint colnr, jstring name)
{
    setName(env, obj, colnr, name, 1);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setRowName(JNIEnv *env, jobject obj,
        jint rownr, jstring name)
{
    setName(env, obj, rownr, name, 0);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setBounds(JNIEnv *env, jobject obj,
        jint colnr, jdouble lower, jdouble upper)
{
    lprec *lp = getLprec(env, obj, 1);
    if (lp != NULL && !set_bounds(lp, colnr, lower, upper)) {
        throwLpEx(env, "set_bounds failed");
    }
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setLowbo(JNIEnv *env, jobject obj,
        jint colnr, jdouble value)
{
    lprec *lp = getLprec(env, obj, 1);
    if (lp != NULL && !set_lowbo(lp, colnr, value)) {
        throwLpEx(env, "set_lowbo failed");
    }
}

/* get_lowbo and get_upbo only print a message for a bad column, so check it here. */
static int checkColumn(JNIEnv *env, lprec *lp, jint colnr, const char *what)
{
    char msg[96];
    if (colnr < 1 || colnr > get_Ncolumns(lp)) {
        snprintf(msg, sizeof msg, "%s: column %d out of range", what, (int) colnr);
        throwLpEx(env, msg);
        return 0;
    }
    return 1;
}

JNIEXPORT jdouble JNICALL Java_lpsolve_LpSolve_getLowbo(JNIEnv *env, jobject obj, jint colnr)
{
    lprec *lp = getLprec(env, obj, 1);
    if (lp == NULL || !checkColumn(env, lp, colnr, "get_lowbo")) {
        return 0.0;
    }
    return get_lowbo(lp, colnr);
}

JNIEXPORT jdouble JNICALL Java_lpsolve_LpSolve_getUpbo(JNIEnv *env, jobject obj, jint colnr)
{
    lprec *lp = getLprec(env, obj, 1);
    if (lp == NULL || !checkColumn(env, lp, colnr, "get_upbo")) {
        return 0.0;
    }
    return get_upbo(lp, colnr);
}

JNIEXPORT jint JNICALL Java_lpsolve_LpSolve_solve(JNIEnv *env, jobject obj)
{
    lprec *lp = getLprec(env, obj, 1);
    if (lp == NULL) {
        return NOTRUN;
    }
    return solve(lp);
}

/* Fills the Java array with the column values, up to the shorter of the two lengths. */
JNIEXPORT void JNICALL Java_lpsolve_LpSolve_getVariables(JNIEnv *env, jobject obj, jdoubleArray var)
{
    lprec *lp = getLprec(env, obj, 1);
    REAL *vals;
    jsize len;
    int n;

    if (lp == NULL) {
        return;
    }
    if (var == NULL) {
        throwLpEx(env, "get_variables: array is null");
        return;
    }
    n = get_Ncolumns(lp);
    vals = malloc(sizeof(REAL) * (n > 0 ? n : 1));
    if (vals == NULL) {
        throwLpEx(env, "get_variables: out of memory");
        return;
    }
    if (!get_variables(lp, vals)) {
        free(vals);
        throwLpEx(env, "get_variables failed");
        return;
    }
    len = (*env)->GetArrayLength(env, var);
    if (len > n) {
        len = n;
    }
    (*env)->SetDoubleArrayRegion(env, var, 0, len, (const jdouble *) vals);
    free(vals);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_printLp(JNIEnv *env, jobject obj)
{
    lprec *lp = getLprec(env, obj, 0);
    if (lp != NULL) {
        print_lp(lp);
        fflush(stdout);
    }
}

/* Frees the model and clears the pointer, so a second call (e.g. from finalize) does nothing. */
JNIEXPORT void JNICALL Java_lpsolve_LpSolve_deleteLp(JNIEnv *env, jobject obj)
{
    lprec *lp = getLprec(env, obj, 0);
    if (lp != NULL) {
        delete_lp(lp);
        (*env)->SetLongField(env, obj, lpField, (jlong) 0);
    }
}
