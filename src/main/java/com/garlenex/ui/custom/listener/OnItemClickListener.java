/*
 * Single-method callback receiving a possibly null view and an item position.
 */
package com.garlenex.ui.custom.listener;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public interface OnItemClickListener {

    void onItemClick(@Nullable View view, int position);

}
