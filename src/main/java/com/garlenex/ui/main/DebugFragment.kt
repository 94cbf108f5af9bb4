/*
 * Builds a debug screen whose buttons open the onboarding or remote-config dialogs, launch
 * MainActivity on an API path built from typed text, or send a search intent. It also has a
 * spinner that stores a log level. Each path or search button reads the EditText at index 1 of its
 * own parent row, so the order of views in each row matters. openDebugPath maps the clicked
 * button's id to a URL segment under repository.apiBaseUrl.
 */
package com.garlenex.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.core.widget.NestedScrollView
import com.garlenex.R
import com.garlenex.repository
import com.garlenex.ui.MainActivity
import com.garlenex.ui.RemoteConfigFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.onboarding.OnboardingParentFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isSw720Dp
import com.garlenex.util.showDialogFragment

class DebugFragment : GoldstarBaseFragment(R.layout.fragment_debug) {

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// hideChrome runs only when isSw720Dp reports true for this context.
		if (isSw720Dp(context)) {
			hideChrome()
		}

		view.findViewById<NestedScrollView>(R.id.p6)?.also {
			it.applyBottomInsets()
		}

		view.findViewById<Button>(R.id.L6).setOnClickListener {
			activity?.supportFragmentManager?.showDialogFragment(activity, OnboardingParentFragment())
		}
		view.findViewById<Button>(R.id.M5).setOnClickListener {
			parentFragmentManager.showDialogFragment(activity, RemoteConfigFragment())
		}
		// Each of these seven ids must also appear in the when inside openDebugPath, or the click
		// reaches its else branch and does nothing.
		view.findViewById<Button>(R.id.s4).setOnClickListener { openDebugPath(it) }
		view.findViewById<Button>(R.id.x4).setOnClickListener { openDebugPath(it) }
		view.findViewById<Button>(R.id.t4).setOnClickListener { openDebugPath(it) }
		view.findViewById<Button>(R.id.q4).setOnClickListener { openDebugPath(it) }
		view.findViewById<Button>(R.id.w4).setOnClickListener { openDebugPath(it) }
		view.findViewById<Button>(R.id.v4).setOnClickListener { openDebugPath(it) }
		view.findViewById<Button>(R.id.r4).setOnClickListener { openDebugPath(it) }
		view.findViewById<Button>(R.id.u4).setOnClickListener { onSearch(it) }

		// Spinner positions 0 to 3 follow this list's order, and the chosen position is passed
		// straight to repository.setLogLevel.
		val array = listOf("None", "Basic", "Headers", "Body")
		val adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, array).also {
			it.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
		}
		view.findViewById<Spinner>(R.id.s)?.adapter = adapter
		// The starting selection comes from repository.getAccountTypeOrdinal, which has to stay
		// within 0 to 3 for this four-item adapter.
		view.findViewById<Spinner>(R.id.s)?.setSelection(repository.getAccountTypeOrdinal())
		view.findViewById<Spinner>(R.id.s)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onNothingSelected(parent: AdapterView<*>?) {}

			override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
				repository.setLogLevel(position)
			}
		}
	}

	private fun onSearch(view: View?) {
		view?.hideKeyboardThen()
		// The text field sits next to the button in the same row
		val searchTextView = (view?.parent as? ViewGroup)?.getChildAt(1) as? EditText
		val text = searchTextView?.text?.toString()
		// Blank or missing text, or a row whose second child is not an EditText, means no intent
		// is sent.
		if (isNotNullOrBlank(text)) {
			val sendIntent = Intent("com.google.android.gms.actions.SEARCH_ACTION")
			sendIntent.putExtra("query", text)
			startActivity(sendIntent)
		}
	}

	private fun openDebugPath(view: View?) {
		view?.hideKeyboardThen()
		val path = repository.apiBaseUrl
		// The text field sits next to the button in the same row
		val searchTextView = (view?.parent as? ViewGroup)?.getChildAt(1) as? EditText
		val text = searchTextView?.text?.toString()
		// If the text, the clicked view or the activity is missing, the method ends without
		// launching anything.
		if (isNotNullOrBlank(text) && view != null && activity != null) {
			// For example, typing 42 and pressing the q4 button gives apiBaseUrl +
			// "/purchases/42/attendance", with the text inserted exactly as typed.
			val newPath = when (view.id) {
				R.id.q4 -> "$path/purchases/$text/attendance"
				R.id.r4 -> "$path/categories/$text"
				R.id.s4 -> "$path/events/$text"
				R.id.t4 -> "$path/purchases/$text"
				R.id.v4 -> "$path/shows/$text/checkout"
				R.id.w4 -> "$path/users/$text"
				R.id.x4 -> "$path/venues/$text"
				else -> return
			}

			MainActivity.Arguments(newPath).launch(this)
		}
	}
}
