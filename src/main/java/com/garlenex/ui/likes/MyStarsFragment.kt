/*
 * Shows the user's likes in a RecyclerView, either all of them or only one type, backed by a
 * LikeViewModel that keeps its state across view recreation. newInstance stores the type and an
 * optional stars link in the arguments, and the view model factory reads them when the view model
 * is first created. onViewCreated wires up the views, observes the view model's stars,
 * removedStar, errors and loading streams, and then starts a load only when nothing is loaded or
 * loading yet. An unlike asks the view model to remove the star at once, but the server delete
 * waits until the undo snackbar closes without its action being tapped.
 */
package com.garlenex.ui.likes

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.repository
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.MainActivity
import com.garlenex.ui.custom.pulltorefresh.LottieSwipeRefreshLayout
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.isSw720Dp
import com.garlenex.util.makeSupportLinkClickableInFragment
import com.garlenex.util.showDialogFragment
import com.google.android.material.snackbar.Snackbar

class MyStarsFragment : GoldstarBaseFragment(R.layout.fragment_stars), StarAdapter.OnItemClickListener {
  /**
   * The factory reads the arguments only when the view model is first created, so the type and
   * stars link must already be set; newInstance sets them right after construction.
   */
  private val viewModel: LikeViewModel by viewModels {
    LikeViewModelFactory(repository, arguments?.getString(typeKey), arguments?.getString(starsLinkKey))
  }

  /**
   * Computed once, on first read, from the attached context; it then drives isUiSuppressed.
   */
  private val ignoreStatusBarChange by lazy {
    isSw720Dp(context)
  }

  override val isUiSuppressed: Boolean
    get() = ignoreStatusBarChange

  companion object {
    val typeKey = "type"
    fun newInstance(type: String?) =
      MyStarsFragment().apply {
        arguments = Bundle().apply { putString(typeKey, type) }
      }

    // Older profile screen (ProfileFragment): the likes of the user shown there, from that
    // user's stars link; a null user gives the signed-in user's likes
    val starsLinkKey = "starsLink"
    fun newInstance(user: User?, type: String?) =
      newInstance(type).apply { arguments?.putString(starsLinkKey, user?.starsLink) }
  }

  /**
   * With no view there is no snackbar, so this path then neither offers undo nor reaches
   * deleteLikeFromServer.
   */
  override fun onActionClick(star: Star) {
    viewModel.removeStar(star)

    view?.let { rootView ->
      Snackbar.make(rootView,
        R.string.removed_from_likes,
        Snackbar.LENGTH_LONG
      ).setAction(R.string.undo) {
        // undoRemove takes no star, so the view model must know for itself which removal to
        // reverse.
        viewModel.undoRemove()
      }.addCallback(object : Snackbar.Callback() {
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
          super.onDismissed(transientBottomBar, event)
          // DISMISS_EVENT_ACTION means undo was tapped and undoRemove already ran. Every other
          // dismissal (timeout, swipe, a newer snackbar) commits the unlike.
          when (event) {
            Snackbar.Callback.DISMISS_EVENT_ACTION -> {
              // Ignore
            }
            else -> {
              viewModel.deleteLikeFromServer(star)
            }
          }
        }


      }).show()
    }
  }

  /**
   * Opens a detail screen chosen by the item's runtime type: events in a dialog by self link and
   * id, venues by id, and categories in MainActivity without tracking, but only when they have a
   * self link. Any other type does nothing.
   */
  override fun onItemClick(star: Star) {
    when (val item = star.starrableItem) {
      is Event -> activity?.supportFragmentManager?.showDialogFragment(context, EventFragment.newInstance(
        item.selfLink,
        item.id))
      is Venue -> VenueFragment.newInstanceForId(item.id).showFilterDialog(activity?.supportFragmentManager)
      is Category -> item.selfLink?.let {
        MainActivity.Arguments(it, notTrack = true).launch(this)
      }
    }

  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
      applyBottomInsets()
    }

    val type = typeArgument

    // A known type puts its label on a new line of the empty text, e.g. eventType gives a newline
    // plus the events string for like_venue_event_category. A null or unknown type, as on the All
    // tab, uses the combined label.
    val typeString = when (type) {
      Starrable.eventType -> "\n${getString(R.string.events)}"
      Starrable.venueType -> "\n${getString(R.string.venues)}"
      Starrable.categoryType -> "\n${getString(R.string.categories)}"
      else -> getString(R.string.venues_events_and_categories)
    }

    view.findViewById<TextView>(R.id.emptyTextView)
      ?.text = getString(R.string.like_venue_event_category, typeString)
    view.findViewById<Button>(R.id.browseButton)
      ?.setOnClickListener {
        when (val activity = activity) {
          is MainActivity -> activity.startMainFragment(true)
        }
      }

    (view.findViewById(R.id.swipeRefreshLayout) as? LottieSwipeRefreshLayout)?.setOnRefreshListener {
      this.refreshStars()
    }

    view.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
    view.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
    view.findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
    bindRecyclerView(view.findViewById<RecyclerView>(R.id.recyclerView))
    // The adapter's callback loads with false, whereas refresh and retry force a load with true.
    view.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = StarAdapter(this) {
      viewModel.loadLikes(false)
    }

    this.makeSupportLinkClickableInFragment()

    view.findViewById<Button>(R.id.retryButton)
      ?.setOnClickListener {
        // Hides the error layout again before reloading.
        updateListVisibility(false)
        viewModel.loadLikes(true)
      }

    viewModel.stars?.observe(viewLifecycleOwner) {
      if (it != null) showStars(it)
    }
    // After a removal, the activity's star(it) is called if it is a GoldstarBaseActivity, and
    // inside the tabbed screen the tabs on either side reload.
    viewModel.removedStar?.observe(viewLifecycleOwner) {
      if (it != null) {
        activity.let { activity -> if (activity is GoldstarBaseActivity) activity.star(it) }
        (parentFragment as? MyStarsTabbedFragment)?.refreshAdjacentPages()
      }
    }
    // An error shows the error layout only when stars have loaded and the list is empty. When
    // stars are null or not empty, nothing changes.
    viewModel.errors?.observe(viewLifecycleOwner) {
      if (it != null) {
        viewModel.stars?.value?.let { value ->
          if (value.isEmpty()) {
            updateListVisibility(true)
          }
        }
      }
    }
    viewModel.loading?.observe(viewLifecycleOwner) {
      // The layout may have either a ProgressBar or the swipe layout, and each shows loading its
      // own way.
      when (val progress = findProgressView()) {
        is ProgressBar -> progress.visibility = if (it == true) {
          View.VISIBLE
        } else {
          View.GONE
        }
        is LottieSwipeRefreshLayout -> progress.isRefreshing = it == true
      }
    }
    // The view model outlives the view, so coming back to this fragment reuses the loaded stars or
    // a running job instead of loading again.
    if (viewModel.loadJob == null && viewModel.stars?.value == null) {
      viewModel.loadLikes(true)
    }
  }

  /**
   * Prefers progressBar and falls back to swipeRefreshLayout. Returns null when there is no view.
   */
  private fun findProgressView() = view?.findViewById<View>(R.id.progressBar) ?: view?.findViewById(R.id.swipeRefreshLayout)

  fun refreshStars() {
    viewModel.loadLikes(true)
  }

  /**
   * true hides the list and shows emptyLinearLayout, and false does the reverse.
   */
  private fun updateListVisibility(visible: Boolean) {
    view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = if (visible) View.GONE else View.VISIBLE
    view?.findViewById<LinearLayout>(R.id.emptyLinearLayout)?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  private val typeArgument
    get() = arguments?.getString(typeKey)

  private fun showStars(stars: List<Star>) {
    val adapter = view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? StarAdapter
    adapter?.submitList(stars)
    setEmptyVisible(stars.isEmpty())
  }

  /**
   * It first resets the error layout, so a successful load clears an earlier error state. Then it
   * toggles emptyConstraintLayout for an empty list.
   */
  private fun setEmptyVisible(visible: Boolean) {
    updateListVisibility(false)
    view?.findViewById<ConstraintLayout>(R.id.emptyConstraintLayout)?.visibility = if (visible) View.VISIBLE else View.GONE
  }

}
