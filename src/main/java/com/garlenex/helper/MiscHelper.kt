@file:JvmName("MiscHelperExtensions")

package com.garlenex.helper

import android.os.Bundle
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.maps.MapView

/**
 * Kotlin call form of [MiscHelperKt.restoreMapState], which does the work.
 */
fun MapView?.restoreMapState(savedInstanceState: Bundle?) = MiscHelperKt.restoreMapState(this, savedInstanceState)

/**
 * Kotlin call form of [PlayServicesKt.findResolvableApiException], which does the work.
 */
fun Throwable?.findResolvableApiException(): ResolvableApiException? = PlayServicesKt.findResolvableApiException(this)
