/*
 * Groups the view, presenter and server-change callback interfaces used by the account popup and
 * its presenter.
 */
package com.garlenex.ui.profile

import com.garlenex.model.GoldstarEnvironment

class AccountTabContracts {

    interface View

    interface Presenter

    interface OnServerChangeListener {
        fun onServerChanged(environment: GoldstarEnvironment)
        fun onServerChangeError(e: Throwable?)
    }

}
