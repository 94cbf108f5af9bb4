/*
 * Shows FAQ questions with collapsible answers. The expanded state lives on each FAQItem's
 * isShowingAnswer rather than in the view, so a recycled row is restored from its item on every
 * bind. A tap flips that flag and updates the answer, icon and background in place under an
 * animated transition instead of rebinding the row.
 */
package com.garlenex.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.garlenex.R
import com.garlenex.model.data.FAQItem
import com.garlenex.ui.custom.CheckoutFaqIcon
import com.garlenex.util.GenericViewHolder

/**
 * FAQ items adapter
 * @property items questions and answers to show
 */
class FAQAdapter(private val items:List<FAQItem>) : RecyclerView.Adapter<GenericViewHolder>() {

	override fun getItemCount() = items.size

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) = GenericViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.row_faq, parent, false)
	)

	/**
	 * Bind question and answer; a click toggles the answer
	 */
	override fun onBindViewHolder(holder : GenericViewHolder, position : Int) = items[position].run {
		holder.itemView.findViewById<TextView?>(R.id.faqQuestion)?.apply {
			text = this@run.question
		}

		holder.itemView.findViewById<TextView?>(R.id.faqAnswer)?.apply {
			text = this@run.answer
			visibility = if(isShowingAnswer) View.VISIBLE else View.GONE
		}
		// Sets the icon state only when it differs from the item, so a rebind leaves an already
		// matching icon untouched.
		holder.itemView.findViewById<CheckoutFaqIcon?>(R.id.faqIcon)?.takeIf { it.answerShowing != isShowingAnswer }?.answerShowing = isShowingAnswer
		holder.itemView.setBackgroundColor(holder.itemView.context.getColor(if(isShowingAnswer) R.color.palePeach else R.color.White))

		holder.itemView.tag = Pair(this, holder)

		holder.itemView.setOnClickListener {
			(holder.itemView.parent as ViewGroup).run { TransitionManager.beginDelayedTransition(this@run) }
			isShowingAnswer = !isShowingAnswer
			holder.itemView.findViewById<CheckoutFaqIcon?>(R.id.faqIcon)?.answerShowing = isShowingAnswer
			holder.itemView.setBackgroundColor(holder.itemView.context.getColor(if(isShowingAnswer) R.color.palePeach else R.color.White))
			holder.itemView.findViewById<TextView?>(R.id.faqAnswer)?.apply {
				visibility = if(isShowingAnswer) View.VISIBLE else View.GONE
			}
		}
	}

}
