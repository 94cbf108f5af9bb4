/*
 * Drives a search bar that swaps between a collapsed scene and an expanded scene inside one
 * container, keeping the typed query in the shared ListingsViewModel filters. Each scene's enter
 * action finds its views again and rebinds listeners, because TransitionManager.go replaces the
 * container's children. The collapsed scene uses the clickable searchField, while the expanded one
 * uses searchFieldEditText plus a recent-searches list loaded through the app repository. Edits in
 * either view pass through onTextChanged into viewModel.filters.query. Editor actions and
 * suggestion taps collapse the bar before calling listener.onSearchSubmitted.
 */
package com.garlenex.ui.listings

import androidx.lifecycle.ViewModelProvider
import android.graphics.Color
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.Fade
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.ui.MainActivity
import com.garlenex.ui.listings.search.ListingsViewModel
import com.garlenex.util.async
import com.garlenex.util.focusAndShowKeyboard
import com.garlenex.util.getTintedDrawable
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank

/**
 * The container's context must be a MainActivity, since the view model lookup casts it; with a
 * null listener, clicks and submissions only change the UI.
 */
class SearchBarHelper(val container: ViewGroup,
                      private val showFiltersButton: Boolean,
                      val listener: SearchActions?) : TextWatcher, TextView.OnEditorActionListener,
        RecentSearchesAdapter.OnItemClickListener {

    /**
     * Holds the view found at the last bindSearchField call, so after switching to the expanded
     * scene it still points at the collapsed scene's view.
     */
    var searchField: TextView? = null
        private set
    var searchFieldEditText: EditText? = null
        private set
    private var filtersButton: TextView? = null
    private var clearSearchButton: View? = null
    /**
     * Scoped to MainActivity, so this query and filter state is shared with anything else in that
     * activity that asks for ListingsViewModel.
     */
    private var viewModel: ListingsViewModel = ViewModelProvider(container.context as MainActivity).get(ListingsViewModel::class.java)
    val app: GoldstarApplication = GoldstarApplication.app

    /**
     * Read on each access, and null when the parent is not a ViewGroup.
     */
    private val containerParent: ViewGroup? get() = container.parent as? ViewGroup

    private val containerGrandparent: ViewGroup? get() = containerParent?.parent as? ViewGroup

    init {
        bindSearchField()
        bindClearButton()
        bindFiltersButton()
    }

    fun bindClearButton() {
        clearSearchButton = container.findViewById(R.id.clearSearchButton)
        // Empties both fields and submits at once, so clearing also reruns the search.
        clearSearchButton?.setOnClickListener {
            setSearchText("")
            listener?.onSearchSubmitted()
        }
    }

    fun bindFiltersButton() {
        filtersButton = container.findViewById(R.id.filtersButton)
        // When the button is not wanted, its parent view is hidden rather than the button itself.
        if(showFiltersButton) {
            filtersButton?.visibility = View.VISIBLE
            filtersButton?.setOnClickListener { listener?.onFiltersClicked() }
            filtersButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    container.context.getTintedDrawable(R.drawable.ic_filter_wrapped, Color.parseColor("#509eed")),
                    null,
                    null,
                    null
            )

            setFiltersCount(viewModel.getActiveFilterCount())
        } else {
            (filtersButton?.parent as? View)?.visibility = View.GONE
        }
    }

    /**
     * Setting the text fires onTextChanged on any field that still has this watcher attached,
     * which writes the same query back into the filters.
     */
    fun syncQueryFromViewModel() {
        setSearchText(viewModel.filters.query)
        setFiltersCount(viewModel.getActiveFilterCount())
    }

    /**
     * getSceneForLayout caches one scene per layout for this container, so the enter actions set
     * on each call replace the ones set before.
     */
    fun setSearchSuggestionsVisible(visible: Boolean) {
        container.context?.let { context ->
            val sceneDefault = Scene.getSceneForLayout(container, R.layout.scene_listings_search_bar_default, context)
            val sceneSearch = Scene.getSceneForLayout(container, R.layout.scene_listings_search_bar_expanded, context)

            sceneDefault.setEnterAction(Runnable {
                bindClearButton()
                bindSearchField()
                bindFiltersButton()
            })

            // Only the clear button and edit text are rebound here; the filters button and
            // searchField are left as they were.
            sceneSearch.setEnterAction(Runnable {
                bindClearButton()

                bindSearchFieldEditText()

                // The user's recent searches, as the server keeps them
                async(container.context) {
                    // Entries with a null query are dropped; if none remain, the list,
                    // clear-history button and border keep whatever visibility the layout gives
                    // them.
                    val recentSearches = app.repository.getRecentSearches().mapNotNull { it.query }
                    if (recentSearches.isNotEmpty()) {
                        container.findViewById<RecyclerView>(R.id.searchHistoryRecyclerView)?.let { recyclerView ->
                            recyclerView.visibility = View.VISIBLE
                            recyclerView.layoutManager = LinearLayoutManager(context)
                            recyclerView.adapter = RecentSearchesAdapter(recentSearches, this@SearchBarHelper)
                        }

                        container.findViewById<View>(R.id.clearSearchHistoryButton)?.let { v ->
                            v.visibility = View.VISIBLE
                        }
                        container.findViewById<View>(R.id.searchHistoryBorder)?.let { v ->
                            v.visibility = View.VISIBLE
                        }
                    }
                }
            })

            val scene = if(visible) sceneSearch else sceneDefault

            val parent = containerParent
            val grandparent = containerGrandparent

            // Animates the parent's resize inside the grandparent while its children are excluded,
            // leaving the inner views to the scene transition.
            if (grandparent != null && parent != null) {
                TransitionManager.beginDelayedTransition(
                        grandparent,
                        ChangeBounds().excludeChildren(parent, true)
                )
            }

            // Expanding with a filters button runs in sequence, so the button fades out before the
            // card and clear button move; without it, the cancel button fade runs alongside the
            // bounds changes.
            val transition = if (visible) {
                TransitionSet().apply {
                    if (showFiltersButton) {
                        setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                        addTransition(
                                Fade().addTarget(R.id.filtersButtonContainer).apply {
                                    interpolator = FastOutLinearInInterpolator()
                                    duration = 150L
                                })
                    }
                    else {
                        setOrdering(TransitionSet.ORDERING_TOGETHER)
                        addTransition(
                                Fade().addTarget(R.id.cancelSearchButton)
                                        .addTarget(R.id.cancelSearchButtonBorder)
                                        .apply {
                                            interpolator = FastOutLinearInInterpolator()
                                            duration = 150L
                                        })
                    }


                    addTransition(TransitionSet().apply {
                        addTransition(TransitionSet().apply {
                            addTransition(ChangeBounds())
                            addTransition(ChangeClipBounds())
                        }
                                .addTarget(R.id.searchFieldCardViewContainer))
                        addTransition(ChangeBounds().addTarget(R.id.clearSearchButton))
                    }.apply { interpolator = FastOutSlowInInterpolator() })
                }
            }
            else {
                // Collapsing reverses the expand order, so the card shrinks first and the filters
                // button fades back in afterwards.
                TransitionSet()
                        .apply {
                            addTransition(TransitionSet().apply {
                                addTransition(ChangeBounds())
                                addTransition(ChangeClipBounds())
                                addTarget(R.id.searchFieldCardViewContainer)
                            }.apply { interpolator = FastOutSlowInInterpolator() })
                            if (showFiltersButton) {
                                setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                                addTransition(
                                        Fade().addTarget(R.id.filtersButtonContainer).apply { interpolator = LinearOutSlowInInterpolator(); duration = 150L }
                                )
                            }
                            else {
                                setOrdering(TransitionSet.ORDERING_TOGETHER)
                                addTransition(TransitionSet().apply {
                                    addTransition(
                                            Fade().addTarget(R.id.cancelSearchButtonBorder)
                                                    .addTarget(R.id.cancelSearchButton)
                                    )
                                    addTransition(
                                            ChangeBounds().addTarget(R.id.clearSearchButton)
                                    )
                                }.apply { interpolator = LinearOutSlowInInterpolator(); duration = 150L })
                            }
                        }}

            transition.addListener(object: TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    if (visible) {
                        // This is the collapsed scene's view, so after expanding, only the edit
                        // text writes the query.
                        searchField?.removeTextChangedListener(this@SearchBarHelper)
                        (searchFieldEditText)?.let { it.focusAndShowKeyboard() }

                        // Cancel collapses without submitting, so filters.query keeps whatever was
                        // typed.
                        container.findViewById<View>(R.id.cancelSearchButton)?.setOnClickListener {
                            container.hideKeyboardThen()
                            searchFieldEditText?.clearFocus()
                            setSearchSuggestionsVisible(false)
                        }

                        container.findViewById<View>(R.id.clearSearchHistoryButton)?.let { clearHistoryButton ->
                            clearHistoryButton.setOnClickListener {
                                // Makes the hiding below animate within the grandparent.
                                grandparent?.let { TransitionManager.beginDelayedTransition(it) }
                                // The repository call runs in the background while the views are
                                // hidden at once, without waiting for its result.
                                async(container.context) { app.repository.clearRecentSearches() }
                                clearHistoryButton.visibility = View.GONE

                                container.findViewById<RecyclerView>(R.id.searchHistoryRecyclerView)?.let { recyclerView ->
                                    recyclerView.visibility = View.GONE
                                }

                                container.findViewById<View>(R.id.searchHistoryBorder)?.let { v ->
                                    v.visibility = View.GONE
                                }

                                container.findViewById<View>(R.id.searchHistoryRecyclerView)?.invalidate()
                            }
                        }
                    }
                    else
                        searchFieldEditText?.removeTextChangedListener(this@SearchBarHelper)
                }
            })

            // Swaps in the chosen layout, runs its enter action to rebind views, then plays the
            // transition and the end listener above.
            TransitionManager.go(scene, transition)
        }
    }

    /** Bind a TextWatcher to the search field. **/
    fun bindSearchField() {
        searchField = container.findViewById(R.id.searchField)
        searchField?.addTextChangedListener(this)
        searchField?.setOnClickListener { setSearchSuggestionsVisible(true) }
        // The watcher is attached first, so this assignment fires onTextChanged; a null query
        // comes back as an empty string.
        searchField?.text = viewModel.filters.query ?: ""
        searchField?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                container.context.getTintedDrawable(R.drawable.ic_search_wrapped, Color.parseColor("#509eed")),
                null,
                null,
                null
        )

        setClearButtonVisible(searchField?.text.isNotNullOrBlank())
    }

    /** Either show/hide the clear search button. **/
    fun setClearButtonVisible(visible: Boolean) {
        // Lets callers such as onTextChanged run before the clear button was ever bound.
        if(clearSearchButton == null) bindClearButton()

        clearSearchButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun bindSearchFieldEditText() {
        searchFieldEditText = container.findViewById(R.id.searchFieldEditText)
        searchFieldEditText?.addTextChangedListener(this)
        // Every IME action on this field is handled by onEditorAction, which submits the search.
        searchFieldEditText?.setOnEditorActionListener(this)

        searchFieldEditText?.setText(viewModel.filters.query ?: "")
        searchFieldEditText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                container.context.getTintedDrawable(R.drawable.ic_search_wrapped, Color.parseColor("#509eed")),
                null,
                null,
                null
        )
        setClearButtonVisible(searchFieldEditText?.text.isNotNullOrBlank())
    }

    fun setFiltersCount(filtersCount: Int) {
        // For example, 3 gives R.string.filters formatted with 3, while 0 or a negative count
        // shows the plain R.string.filter label.
        if(filtersCount > 0) {
            filtersButton?.text = filtersButton?.context?.getString(R.string.filters, filtersCount)
        }
        else {
            filtersButton?.setText(R.string.filter)
        }
    }

    /** Set the search text. **/
    fun setSearchText(text: CharSequence?) {
        // Writes both views so whichever one holds the watcher records the text in the query.
        searchField?.text = text ?: ""
        searchFieldEditText?.setText(text ?: "")
    }

    override fun afterTextChanged(s: Editable?) { }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // A null sequence stores a null query; whitespace such as "  " is stored as is but keeps
        // the clear button hidden.
        viewModel.filters.query = s?.toString()
        setClearButtonVisible(s.isNotNullOrBlank())
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        v?.let { it.hideKeyboardThen() }
        v?.clearFocus()

        setSearchSuggestionsVisible(false)
        listener?.onSearchSubmitted()

        // Returning true marks the action as handled.
        return true
    }

    override fun onSearchClick(suggestion: String) {
        // The text is set while the edit text still has the watcher, because it is only removed
        // when the collapse transition ends, so the query holds the suggestion before submission.
        searchFieldEditText?.setText(suggestion)
        searchFieldEditText?.let { it.hideKeyboardThen() }
        searchFieldEditText?.clearFocus()
        setSearchSuggestionsVisible(false)
        listener?.onSearchSubmitted()
    }

    override fun onPrefillClick(suggestion: String) {
        // Appends a space and moves the cursor to the end so typing continues after the
        // suggestion; nothing is submitted.
        searchFieldEditText?.setText("$suggestion ")
        searchFieldEditText?.let { it.focusAndShowKeyboard() }
        searchFieldEditText?.setSelection(searchFieldEditText?.text?.length ?: 0)
    }

    /**
     * Callbacks for a submitted search and for taps on the filters button.
     */
    interface SearchActions {
        fun onSearchSubmitted()
        fun onFiltersClicked()
    }
}
