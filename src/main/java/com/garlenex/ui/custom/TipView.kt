package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.Tip
import com.garlenex.ui.adapter.TipAdapter

/**
 * Venue tips: their list, and a button below it that leads to all of them.
 */
class TipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var recyclerView: RecyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = TipAdapter(null)
    }
    private var seeTipsButton: Button = Button(context).apply { setText(R.string.venue_tips) }
    private var onMoreTipsClickListener: (((View) -> (Unit)))? = null

    init {
        orientation = VERTICAL
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(seeTipsButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun getOnMoreTipsClickListener() = onMoreTipsClickListener

    /**
     * The listener is kept for the getter and set on the button, and null removes the button's click listener.
     */
    fun setOnMoreTipsClickListener(moreTipsClickListener: ((View) -> Unit)?) {
        onMoreTipsClickListener = moreTipsClickListener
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

    /**
     * Shows [tip] alone, with the button to all tips when [showSeeTipsButton].
     */
    fun setTip(tip: Tip?, showSeeTipsButton: Boolean) {
        setTips(listOfNotNull(tip))
        setSeeTipsButtonVisible(showSeeTipsButton)
    }
}
