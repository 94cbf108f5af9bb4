/*
 * Forces the screen to full manual brightness and later puts back the saved level and mode, using
 * the system settings behind the given ContentResolver.
 */
package com.garlenex.helper

import android.content.ContentResolver
import android.provider.Settings
import com.garlenex.util.LogUtil

object ScreenBrightnessHelper {
    // Returns the previous brightness level and whether auto mode was on, so they can be restored
    @JvmStatic
    fun maximizeBrightness(resolver: ContentResolver): Pair<Int, Boolean>? {
        return try {
            // getInt without a default throws if the setting is missing, which lands in the catch
            // and returns null.
            val isAutoMode = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    .equals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)

            val currentLevel = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS)

            // Switching to manual mode lets the fixed level below stand instead of the automatic
            // adjustment.
            if (isAutoMode) {
                Settings.System.putInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
            }

            // 255 is the top of the 0 to 255 brightness range.
            Settings.System.putInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    255)

            Pair(currentLevel, isAutoMode)
        } catch (e: Exception) {
            LogUtil.w(this::class.java.simpleName, "Unable to set to max brightness", e)
            null
        }
    }

    @JvmStatic
    fun restoreBrightness(contentResolver: ContentResolver, level: Int, isAutoMode: Boolean) {
        try {
            // When isAutoMode is false the mode is left unchanged, so it stays manual after
            // maximizeBrightness.
            if (isAutoMode) {
                Settings.System.putInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
            }

            Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, level)
        } catch (e: Exception) {
            LogUtil.w(this::class.java.simpleName, "Unable to reset brightness", e)
        }
    }
}
