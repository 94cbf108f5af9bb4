/*
 * Minimal ViewHolder that only passes its view on; open so it can be subclassed.
 */
package com.garlenex.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class GenericViewHolder(v: View): RecyclerView.ViewHolder(v)
