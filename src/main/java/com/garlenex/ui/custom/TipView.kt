package com.garlenex.ui.custom

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.model.rest.bean.Tip
import com.garlenex.ui.adapter.TipAdapter

class TipView protected constructor() : LinearLayout(null) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var seeTipsButton: Button
    private var onMoreTipsClickListener: (((View) -> (Unit)))? = null

    fun getOnMoreTipsClickListener() = onMoreTipsClickListener

    /**
     * The listener goes only to the button, and null removes the button's click listener.
     */
    fun setOnMoreTipsClickListener(moreTipsClickListener: ((View) -> Unit)?) {
        seeTipsButton.setOnClickListener(moreTipsClickListener?.let { listener ->
            View.OnClickListener { view -> listener(view) }
        })
    }

    fun setSeeTipsButtonVisible(show: Boolean) {
        // GONE also frees the button's space in the layout.
        seeTipsButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The list is dropped unless the RecyclerView's adapter is a TipAdapter.
     */
    fun setTips(tips: List<Tip>) {
        (recyclerView.adapter as? TipAdapter)?.submitList(tips)
    }
}
