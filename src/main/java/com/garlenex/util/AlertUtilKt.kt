/*
 * Extension functions show a single-button alert dialog from an Activity or Fragment. When
 * finishActivity is set, acknowledging or cancelling the dialog finishes the activity or pops the
 * fragment back stack. The error variants convert a throwable through AlertUtil.toAlertError, log
 * the result, and fall back to the caller's message when no text can be extracted. Fragment error
 * alerts either forward to the hosting activity or build their own dialog, which renders the
 * message as HTML.
 */
package com.garlenex.util

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.garlenex.R

fun Activity?.showAlert(message: String?, title: String? = null, finishActivity: Boolean = false, onDismiss: ((dialog: DialogInterface) -> Unit)? = null) {
    // Nothing is shown for a null activity or when isAlive reports false.
    if (this != null && this.isAlive()) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        // OK and cancel behave alike, so backing out of the dialog also finishes the activity when
        // finishActivity is set.
        val alertOkDismissListener = DialogInterface.OnClickListener { dialog, _id ->
            dialog.dismiss()
            if (finishActivity) {
                this.finish()
            }
        }

        val alertCancelDismissListener = DialogInterface.OnCancelListener { dialog ->
            dialog.dismiss()
            if (finishActivity) {
                this.finish()
            }
        }

        val d = builder.setPositiveButton(R.string.alert_error_ok, alertOkDismissListener).setIcon(this.getTintedDrawable(
            R.drawable.ic_alert, this.getColor(R.color.brandPurple)
        )).create()
        // A null or blank title leaves the dialog without a title.
        if (title.isNotNullOrBlank()) {
            d.setTitle(title)
        }
        d.setMessage(message)
        d.setOnCancelListener(alertCancelDismissListener)
        // A null onDismiss sets a null listener; otherwise the lambda is wrapped in a listener.
        d.setOnDismissListener(
            onDismiss?.let {
                DialogInterface.OnDismissListener { dialog -> it(dialog) }
            }
        )
        // Called before show so that it is in place when the dialog appears.
        d.tintButtonsOnShow()


        d.show()
    }
}

fun Activity?.showErrorAlert(throwable: Throwable?, message: String? = null, finishActivity: Boolean = false, onDismiss: ((dialog: DialogInterface) -> Unit)? = null) {
    this?.let {
        val error = AlertUtil.toAlertError(throwable)
        // The extracted error text takes precedence. The caller's message is used only when the
        // throwable yields no Error or an Error with a null message.
        it.logError(error?.message ?: message, throwable)
        showAlert(error?.message ?: message, error?.title, finishActivity, onDismiss)
    }
}

fun Fragment?.showFragmentErrorAlertWithActivity(throwable: Throwable?, message: String? = null, finishActivity: Boolean = false, onDismiss: ((dialog: DialogInterface) -> Unit)? = null) {
    this?.let {
        // A null fragment or one with no activity shows nothing.
        it.activity?.showErrorAlert(throwable, message, finishActivity, onDismiss)
    }
}

fun Fragment.showFragmentAlert(message: String?, title: String? = null, finishActivity: Boolean = false, onDismiss: ((dialog: DialogInterface) -> Unit)? = null) {
    activity?.let { a ->
        if (isAdded) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(a)

            val alertOkDismissListener  = DialogInterface.OnClickListener { dialog, _id ->
                dialog.dismiss()
                if (finishActivity) {
                    // Here finishActivity pops the parent fragment manager's back stack instead of
                    // finishing the activity.
                    this@showFragmentAlert.parentFragmentManager.popBackStack()
                }
            }

            val alertCancelDismissListener = DialogInterface.OnCancelListener { dialog ->
                dialog.dismiss()
                if (finishActivity) {
                    this@showFragmentAlert.parentFragmentManager.popBackStack()
                }
            }

            val d = builder.setPositiveButton(R.string.alert_error_ok, alertOkDismissListener).setIcon(
                a.getTintedDrawable(R.drawable.ic_alert, a.getColor(R.color.brandPurple))
            ).create()

            if (title.isNotNullOrBlank()) {
                d.setTitle(title)
            }

            // Unlike the activity version, the message is rendered as HTML.
            d.setMessage(HtmlCompat.fromHtml2(message))

            d.setOnCancelListener(alertCancelDismissListener)

            d.setOnDismissListener(
                    onDismiss?.let {
                        DialogInterface.OnDismissListener { dialog -> it(dialog) }
                    }
                )

            d.tintButtonsOnShow()

            d.show()
        }
    }
}

fun Fragment.showFragmentErrorAlert(throwable: Throwable?, message: String? = null, finishActivity: Boolean = false, onDismiss: ((dialog: DialogInterface) -> Unit)? = null) {
    val error = AlertUtil.toAlertError(throwable)
    // Logging happens even when showFragmentAlert then skips the dialog for a detached fragment.
    logError(error?.message ?: message, throwable)
    return showFragmentAlert(error?.message ?: message, error?.title, finishActivity, onDismiss)
}
