/*
 * Shows the learn-more text for one rush event. newInstance stores the event id in the arguments
 * bundle, and the view model factory reads it back when the view model is first used.
 * onViewCreated then sets up window insets, the LiveData observers and the back button once the
 * view exists. Content arrives as markdown and is rendered into a text view. An error replaces
 * that text with its message, and a string resource is the fallback when either result is null.
 */
package com.garlenex.ui.rush

import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.commitFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.markdownToSpanned

class RushLearnMoreFragment(@LayoutRes layoutId: Int = 2131558559)
    : GoldstarBaseFragment(layoutId) {

    companion object {

        /**
         * Creates a new instance.
         */
        fun newInstance(eventId: Int) = RushLearnMoreFragment().apply {
            arguments = Bundle().apply {
                putInt("id", eventId)
            }
        }
    }

    private val viewModel: RushLearnMoreViewModel by viewModels {
        // The lambda runs lazily on first access, which is in onViewCreated, after newInstance has
        // set the arguments; a missing bundle gives event id 0.
        RushLearnMoreViewModelFactory(app, repository, arguments?.getInt("id") ?: 0)
    }

    /**
     * requireView throws when no view exists yet, so this is only called from onViewCreated.
     */
    private fun setupBackButton() = requireView().findViewById<LinearLayoutCompat>(R.id.r0).setOnClickListener {
        onBackClicked(it)
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun observeViewModel() {
        // Null emissions are ignored, so the text keeps its previous value; the view and context
        // checks skip the update when either is gone.
        viewModel.learnMoreContent?.observe(viewLifecycleOwner) { html ->
            if (html != null) view?.let { view->
                context?.let { context ->
                    view.findViewById<TextView>(R.id.p7)?.let { c ->
                        c.text = html.markdownToSpanned(context) ?: getString(2131886558)
                    }
                }
            }
        }

        viewModel.errorLiveData?.observe(viewLifecycleOwner) { error ->
            if (error != null) view?.let { view ->
                view.findViewById<TextView>(R.id.p7)?.let { c ->
                    c.text = error.localizedMessage ?: getString(2131886558)
                }
            }
        }
    }

    private fun onApplyInsets(view: View, insets: WindowInsets): WindowInsets {
        // The root keeps its side padding; for example, if dpToPx(16) gives 42 and the top inset
        // is 63, the top padding becomes 105.
        val padding = context?.dpToPx(16) ?: 0
        val root = requireView().findViewById<LinearLayoutCompat>(R.id.e6)
        root.setPadding(root.paddingLeft,
            padding + insets.systemWindowInsetTop,
            root.paddingRight,
            padding + insets.systemWindowInsetBottom
        )

        return insets
    }

    /**
     * A null manager makes this a no-op.
     */
    fun show3(manager: FragmentManager?, addToBackStack: Boolean = false) {
        manager?.commitFragment(fragment = this, addToBackStack = addToBackStack)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is set on the same view that onApplyInsets later looks up again through
        // requireView.
        view.findViewById<LinearLayoutCompat>(R.id.e6)?.setOnApplyWindowInsetsListener { v, insets ->
            onApplyInsets(v, insets)
        }

        observeViewModel()
        setupBackButton()
    }
}
