/*
 * Creates a TicketsViewModel for the ViewModelProvider with a null filterId, which lets its
 * refresh load the upcoming, past and holds lists together.
 */
package com.garlenex.ui.mytickets

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class TicketsViewModelFactory(
        private val application: Application,
        private val repository: Repository
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so this cast is correct only when a TicketsViewModel is what was
        // asked for.
        @Suppress("UNCHECKED_CAST")
        return TicketsViewModel(application, repository, null) as T
    }
}
