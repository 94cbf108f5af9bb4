/*
 * Writes error and debug messages to the Android log, tagged with the receiver's class name, and
 * can also record a thrown error in Firebase Crashlytics. logErrorDefaults fills in defaults from
 * a bit mask before calling logError, and logError and logDebug both take their tag from
 * getTagName.
 */
package com.garlenex.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.CancellationException;

import org.jetbrains.annotations.Nullable;

public final class LogUtilKt {

    public static void logErrorDefaults(Object obj, String s, Throwable t, boolean reportToCrashlytics, int mask, Object marker) {
        // Bit 2 drops the throwable and bit 4 turns reporting on, e.g. mask 6 logs only the
        // message, so the forced reporting then has no effect.
        if ((mask & 2) != 0) {
            t = null;
        }

        if ((mask & 4) != 0) {
            reportToCrashlytics = true;
        }

        logError(obj, s, t, reportToCrashlytics);
    }

    public static final void logError(@Nullable Object receiver, @Nullable String logMessage, @Nullable Throwable t, boolean reportToCrashlytics) {
        String tagName;
        if (t != null) {
            tagName = getTagName(receiver);
            Log.e(tagName, logMessage, t);
            // Only errors that pass isReportable go to Crashlytics, so a CancellationException is
            // logged but not recorded; an exception from Crashlytics itself is caught so it never
            // reaches the caller.
            if (reportToCrashlytics && isReportable(receiver, t)) {
                try {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(t);
                } catch (Exception ignored) {
                }
            }
        } else {
            tagName = getTagName(receiver);
            String message = logMessage;
            if (logMessage == null) {
                message = "";
            }

            Log.e(tagName, message);
        }

    }

    public static final void logDebug(@Nullable Object receiver, @Nullable String logMessage) {
        Log.d(getTagName(receiver), logMessage == null ? "" : logMessage);
    }

    public static final <T> void ignoreValues(@Nullable Object receiver, @Nullable T t) {

    }

    private static final boolean isReportable(Object receiver, Throwable t) {
        return !(t instanceof CancellationException);
    }

    private static final String getTagName(Object receiver) {
        String name;
        // Anonymous classes have a blank simple name and fall back to the full class name; a null
        // receiver gives a null tag.
        if (UtilKt.isNotNullOrBlank(receiver != null ? receiver.getClass().getSimpleName() : null)) {
            name = receiver != null ? receiver.getClass().getSimpleName() : null;
        } else {
            name = receiver != null ? receiver.getClass().getName() : null;
        }

        return name;
    }
}
