/*
 * Shows at most one of four children at a time: a centered progress bar, an error panel with a
 * header, subheader and refresh button, a frame holding ordinary content, or a view inflated from
 * a layout attribute. setViewState stores the state and, only when it changes, updateViewState
 * hides all four and reveals the matching one. The addView overloads keep the internal children on
 * this frame and send every other child, including children declared in XML, into the content
 * frame. SavedState carries the state across recreation, and tapping refresh returns to loading
 * before running the caller's action.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.garlenex.R
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.util.dpToPx
import com.garlenex.util.isSw600Dp
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Handles the layout of a single piece of content, either just a progress indicator,
 * an error view, or the contents of a view.
 * onRestoreInstanceState restores this.
 */
class ContentLayout constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context,attrs) {

    /**
     * Lets lint check that values passed to setViewState and returned by getViewState are among
     * the four constants; SOURCE retention keeps it out of the compiled class.
     */
    @IntDef(VIEW_STATE_LOADING,VIEW_STATE_CONTENT,VIEW_STATE_ERROR,VIEW_STATE_INFLATED)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ViewState {}

    /**
     * Loading matches the initial visibilities: the progress bar starts visible and the other
     * children start hidden, so no update is needed until the state changes.
     */
    private var viewState = VIEW_STATE_LOADING

    /**
     * A view inflated from the layout resource attribute,
     * shown when [viewState] is VIEW_STATE_INFLATED
     */
    private var inflatedView: View?

    /**
     * The progress bar
     */
    private val progressBar = ProgressBar(context).apply {
        isIndeterminate = true
        // indeterminateTintList exists only from API 21, so older devices keep the default spinner
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            indeterminateTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context,R.color.goldstar_blue))
        }

        // Set the layout parameters
        val layoutParams: FrameLayout.LayoutParams
        // When isSw600Dp reports true, the spinner gets a fixed square of 76dp converted to
        // pixels; otherwise it wraps its own size.
        if (isSw600Dp(context)) {
            val mdIconSize = context.dpToPx(76)
            layoutParams = FrameLayout.LayoutParams(mdIconSize,mdIconSize)
        } else {
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT)
        }

        // Center this in the layout
        layoutParams.run {
            gravity = Gravity.CENTER
        }

        setLayoutParams(layoutParams)
    }

    /**
     * The error layout. Most of the elements in here are static
     */
    private val errorLayout: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(context.dpToPx(16),context.dpToPx(16),context.dpToPx(16),context.dpToPx(16))
        visibility = View.GONE
    }
    private val contentFrame: FrameLayout = FrameLayout(context)

    private val headerText: AppCompatTextView = AppCompatTextView(context).apply {
        setText(R.string.error_generic_header)
        gravity = Gravity.CENTER
        TextViewCompat.setTextAppearance(
                this,
                R.style.TextAppearance_AppCompat_Headline)
    }
    private val subheaderText: AppCompatTextView = AppCompatTextView(context).apply {
        val subheader = context.getText(R.string.error_generic_subheader)
        val builder = SpannableStringBuilder(subheader)
        // Each ClickableSpan in the subheader resource text is swapped for one that opens the
        // current user.
        builder.getSpans(0,subheader.length,ClickableSpan::class.java).forEach {
            replaceClickableSpan(builder,it)
        }
        setText(builder)
        gravity = Gravity.CENTER
        autoLinkMask = Linkify.EMAIL_ADDRESSES
        // Taps only reach the clickable spans because of this movement method.
        movementMethod = LinkMovementMethod.getInstance()
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat)
    }

    private val refreshButton: AppCompatButton = AppCompatButton(context).apply {
        setText(R.string.refresh)
    }

    init {
        // The property initializers above run before this block, so every child already exists
        // here; addView keeps these internal children on this frame.
        addView(progressBar)

        errorLayout.addView(headerText)
        errorLayout.addView(
                subheaderText,
                FrameLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    setMargins(0,context.dpToPx(8),0,0) })
        // Without an action the refresh button still switches to the loading state
        setOnRefreshClickListener(null)
        errorLayout.addView(
                refreshButton,
                FrameLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    setMargins(0,context.dpToPx(8),0,0)
                }
        )
        addView(errorLayout)

        contentFrame.visibility = View.GONE
        addView(contentFrame, FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT))

        // If we have a content layout attribute, try to inflate it

        if (attrs != null) {
            val arr = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.ContentLayout,
                    0,
                    0)
            try {
                // Index 0: layout resource to inflate, index 1: initial view state
                val contentResId = arr.getResourceId(0,0)
                // A resource id of 0 means the attribute is absent; with no inflated view, the
                // inflated state shows nothing.
                if (contentResId != 0) {
                    // Assigned before addView runs, so the child matches inflatedView and stays on
                    // this frame rather than going into the content frame.
                    inflatedView = FrameLayout.inflate(context,contentResId,null)
                    inflatedView?.visibility = View.GONE
                    addView(inflatedView,FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                        gravity = Gravity.CENTER
                    })
                } else {
                    inflatedView = null
                }
                // The default 0 is the loading state, which equals the current value and changes
                // nothing; any other value runs updateViewState.
                setViewState(arr.getInt(1,0))
            }  finally {
                arr.recycle()
            }
        } else {
            inflatedView = null
        }
        // Forces the visibilities to match the state in the layout editor, even when setViewState
        // skipped the update.
        if (isInEditMode) {
            updateViewState()
        }
    }

    @ViewState
    fun getViewState(): Int = viewState

    fun setViewState(@ViewState value: Int) {
        // A repeated value is ignored; setting ERROR twice updates visibility only once.
        if (viewState != value) {
            viewState = value
            updateViewState()
        }

    }

    /**
     * Saves the current view state along with the superclass state.
     */
    override fun onSaveInstanceState(): Parcelable {
        val ss = SavedState(super.onSaveInstanceState())
        ss.state = viewState
        return ss
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any state not produced by this class is passed through, and the view state stays as it
        // is.
        when (state) {
            is SavedState -> {
                super.onRestoreInstanceState((state).superState)
                setViewState(state.state)
            }
            else -> {
                super.onRestoreInstanceState(state)
            }
        }
    }

    /**
     * Delegate all add view calls. Any regular views get added to the content layout
     */
    override fun addView(child: View?) {
        // Only null and the four internal children go to FrameLayout itself; anything else lands
        // in the content frame and shows only in the content state.
        when (child) {
            null,
            progressBar,
            errorLayout,
            inflatedView,
            contentFrame -> super.addView(child)
            else -> contentFrame.addView(child)
        }
    }

    override fun addView(child: View?, width: Int, height: Int) {
        when (child) {
            null,
            progressBar,
            errorLayout,
            inflatedView,
            contentFrame -> super.addView(child,width,height)
            else -> contentFrame.addView(child,width,height)
        }
    }

    /**
     * Layout inflation adds XML children through this overload, so they go into the content frame
     * with their params.
     */
    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        when (child) {
            null,
            progressBar,
            errorLayout,
            inflatedView,
            contentFrame -> super.addView(child,params)
            else -> contentFrame.addView(child,params)
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        when (child) {
            null,
            progressBar,
            errorLayout,
            inflatedView,
            contentFrame -> super.addView(child,index,params)
            else -> contentFrame.addView(child,index,params)
        }
    }

    /**
     * Hides all four children first, then shows the one for the current state; an unknown state or
     * a missing inflated view leaves everything hidden.
     */
    private fun updateViewState() {
        progressBar.visibility = View.GONE
        errorLayout.visibility = View.GONE
        inflatedView?.visibility = View.GONE
        contentFrame.visibility = View.GONE
        when (viewState) {
            VIEW_STATE_LOADING -> {
                progressBar.visibility = View.VISIBLE
            }
            VIEW_STATE_CONTENT -> {
                contentFrame.visibility = View.VISIBLE
            }
            VIEW_STATE_ERROR -> {
                errorLayout.visibility = View.VISIBLE
            }
            VIEW_STATE_INFLATED -> {
                inflatedView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Replaces any earlier listener. Every tap switches to loading first and then calls the
     * action, if one was given.
     */
    fun setOnRefreshClickListener(action: ((View) -> Unit)?) {
        refreshButton.setOnClickListener {
            setViewState(
                    ContentLayout.VIEW_STATE_LOADING)
            action?.invoke(it)
        }
    }
    class SavedState : BaseSavedState {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(source: Parcel): SavedState {
                        return SavedState(source)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        var state = ContentLayout.VIEW_STATE_LOADING

        constructor(superState: Parcelable): super(superState)
        /**
         * Reads the state after the superclass fields, in the same order writeToParcel writes it.
         */
        private constructor(parcelIn: Parcel): super(parcelIn) {
            state = parcelIn.readInt()
        }

        override fun writeToParcel(out: Parcel?, flags: Int) {
            super.writeToParcel(out, flags)
            out?.writeInt(state)
        }
    }


    /**
     * Keeps the original span's start, end and flags, so the replacement covers the same text. If
     * the context is not a GoldstarBaseActivity, the cast gives null and a click shows nothing.
     */
    private fun replaceClickableSpan(builder: SpannableStringBuilder,span: ClickableSpan) {
        val spanStart = builder.getSpanStart(span)
        val spanEnd = builder.getSpanEnd(span)
        val spanFlags = builder.getSpanFlags(span)
        val replacement = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val user = repository.getCurrentUser()
                (context as? GoldstarBaseActivity)?.showUser(user)
            }
        }
        builder.setSpan(replacement,spanStart,spanEnd,spanFlags)
        builder.removeSpan(span)

    }
    /**
     * These integers are read from the XML attribute and written into SavedState.
     */
    companion object {
        const val VIEW_STATE_LOADING = 0
        const val VIEW_STATE_CONTENT = 1
        const val VIEW_STATE_ERROR = 2
        const val VIEW_STATE_INFLATED = 3
    }
}
