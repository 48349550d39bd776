/*
 * Static logging helpers over android.util.Log. Calls that take only a Throwable write under the
 * shared TAG with a fixed message, while calls that take a tag use the caller's tag and message.
 * The empty no-argument overloads let names such as error or warn exist both as a no-op and as a
 * writing call. The level follows the name: the error, exception and report variants use error,
 * warn and a use warning, the debug variants use debug, and info uses info.
 */
package com.ixvafen.passwordbox.tools;

import android.util.Log;

/**
 * The app's log. The calls without arguments are the ones whose message was stripped from the
 * code: they have nothing to write. The others write to the device log.
 */
public final class PBLog {
    /**
     * Tag for every Throwable-only call; the tag-taking overloads ignore it.
     */
    static final String TAG = "PasswordBox";

    private PBLog() {
    }

    public static void c() {
    }

    public static void critical() {
    }

    public static void d() {
    }

    public static void debug() {
    }

    public static void e() {
    }

    public static void error() {
    }

    public static void exception() {
    }

    public static void exceptionCaught() {
    }

    public static void failure() {
    }

    public static void g() {
    }

    public static void info() {
    }

    public static void j() {
    }

    public static void k() {
    }

    public static void log() {
    }

    public static void logCallbackError() {
    }

    public static void logCaught() {
    }

    public static void logDebug() {
    }

    public static void logDecryptError() {
    }

    public static void logError() {
    }

    public static void logException() {
    }

    public static void logFailure() {
    }

    public static void logInfo() {
    }

    public static void logRefresh() {
    }

    public static void logSkipped() {
    }

    public static void logVerbose() {
    }

    public static void logWarning() {
    }

    public static void trace() {
    }

    public static void verbose() {
    }

    public static void warn() {
    }

    public static void warning() {
    }

    /**
     * Logs at warning level with no message text, only the throwable and its stack trace.
     */
    public static void a(Throwable t) {
        Log.w(TAG, t);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(Throwable t) {
        Log.e(TAG, "error", t);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void errorMessage(String tag, String message) {
        Log.e(tag, message);
    }

    public static void exception(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Debug level, unlike the other exception calls, which use error level.
     */
    public static void logDebugException(Throwable t) {
        Log.d(TAG, "exception", t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "error", t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void logException(String tag, Throwable t) {
        Log.e(tag, "exception", t);
    }

    public static void reportException(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Writes the fixed message "missing" at warning level under the given tag.
     */
    public static void warnMissing(String tag) {
        Log.w(tag, "missing");
    }
}
