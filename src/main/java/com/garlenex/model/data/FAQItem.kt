package com.garlenex.model.data

/*
**      Contains answer to question, if it is opened or closed, also contains name of question in String format.
 */
data class FAQItem(val question: String? = null, val answer: String? = null, var isShowingAnswer : Boolean = false) {

    /**
     * Lets callers pass only question and answer; the answer starts hidden.
     */
    constructor(question: String?, answer: String?) : this(question, answer, false)
}
