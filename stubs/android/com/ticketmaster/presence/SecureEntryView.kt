// Stand-in for local runs and tests, not the vendor's SDK: the secure-entry ticket view. It shows the
// token it is given as plain text; there is no rotating barcode here.
package com.ticketmaster.presence

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class SecureEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    fun setToken(token: String) {
        text = token
    }
}
