/*
 * Sends the app review result to the account presenter, logging any failure instead of letting it
 * reach the caller's scope.
 */
package com.garlenex.ui.profile

import com.garlenex.model.rest.request.AppReviewRequest
import com.garlenex.util.logError
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.reportAppReviewed(
  viewModel: AccountViewModel,
  result: AppReviewRequest.Result
) {
  try {
    viewModel.presenter.setAppReviewed(result)
  } catch (e: Throwable) {
    logError("Error posting if app review was performed", e)
  }
}
