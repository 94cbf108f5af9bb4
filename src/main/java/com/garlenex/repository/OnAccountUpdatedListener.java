/*
 * Single-method callback; implementers must handle a null User argument.
 */
package com.garlenex.repository;

import com.garlenex.model.rest.bean.User;

import org.jetbrains.annotations.Nullable;

public interface OnAccountUpdatedListener {
  void onAccountUpdated(@Nullable User newAccount);
}
