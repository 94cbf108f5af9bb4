/*
 * Handles a broadcast by logging that it arrived and then passing the same context and intent to
 * the Button SDK's InstallNotificationReceiver, which does the referrer work.
 */
package com.garlenex.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlenex.util.LogUtilKt;
import com.usebutton.sdk.internal.receivers.InstallNotificationReceiver;

import org.jetbrains.annotations.Nullable;

public final class GoldstarInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {
        LogUtilKt.logDebug(this, "GoldstarInstallReferrerReceiver got INSTALL_REFERRER intent");

        // Any exception thrown by the SDK is logged and swallowed, so a failure inside it does not
        // escape onReceive.
        try {
            new InstallNotificationReceiver().onReceive(context, intent);
        } catch (Exception e) {
            LogUtilKt.logErrorDefaults(this, "Error receiving install referrer for Button", e, false, 4, null);
        }
    }
}
