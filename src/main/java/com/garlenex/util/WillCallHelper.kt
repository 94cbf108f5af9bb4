package com.garlenex.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import kotlin.math.min

class WillCallHelper(var editText: EditText?) : TextWatcher {
	var countryCode: CountryCode? = PhoneFormatUtil.findDefaultCountryCode()
		private set
	private var previousText: String = ""
	private var textChanged = false

	override fun afterTextChanged(s: Editable?) {
		// this is the easiest way to keep selection intact. We save the current selection pos,
		// remove the prefix of the edittext text, add a space, then replace what was previously
		// empty with the prefix
		if (textChanged) {
			// The flag is cleared before setText, because setText fires this watcher again. The
			// loop ends once the rebuilt text equals the previous text.
			textChanged = false
			var pos = editText?.selectionStart ?: editText?.length() ?: 0
			editText?.setText("${countryCode?.numberPrefix} ${s.stripCountryCodePrefix()}")
			// The cursor is clamped because the rebuilt text can be shorter than the old cursor
			// position.
			editText?.setSelection(min(pos, editText?.length() ?: Int.MAX_VALUE))
		}
	}

	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
		// called before changes are made to text. We save the previous text so we can check if
		// our changes were made in onTextChanged before updating the prefix in afterTextChanged
		previousText = s.toString()
	}

	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
		// called after text has been changed. All we do here is check to see that the text has
		// actually changed. If it hasn't, we can't update the text
		textChanged = previousText != s.toString()
	}

	/**
	 * This returns the first space-separated token only if it starts with "+". For example, "+1
	 * 5551234" gives "+1", and "5551234" gives "".
	 */
	fun CharSequence?.extractCountryCodePrefix() = this?.split(" ")?.firstOrNull()?.let {
		return@let when {
			!it.startsWith("+") -> ""
			else -> it
		}
	}

	fun CharSequence?.stripCountryCodePrefix(): CharSequence? {
		val prefix = this.extractCountryCodePrefix()
		val text = if (this.toString() == prefix) {
			this.toString().removePrefix(countryCode?.numberPrefix?.toString() ?: "")
		} else {
			// Every "prefix " occurrence is removed. When there is no prefix, every space is
			// removed.
			this?.toString()?.replace("$prefix ", "")
		}

		return text
	}

	fun hasPhoneNumber() = editText?.text.stripCountryCodePrefix().isNotNullOrBlank()

	fun indexOfCountryCode() = PhoneFormatUtil.getCountryCodes().indexOf(countryCode)

	fun selectCountryCode(index: Int) {
		// The index must be within countryCodes, or this throws.
		countryCode = PhoneFormatUtil.getCountryCodes()[index]
		editText?.setText("${countryCode?.numberPrefix} ${editText?.text.stripCountryCodePrefix()}")
	}
}
