package com.garlenex.ui

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel

abstract class GoldstarAppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Strings come from the application context, so the view model holds no activity reference.
     */
    protected fun getString(@StringRes res: Int, vararg args: Any): String =
        getApplication<Application>().getString(res, *args)

    /**
     * Whether the screen may still ask the user for runtime permissions on this model's behalf.
     */
    open fun canRequestPermissions() = true
}
