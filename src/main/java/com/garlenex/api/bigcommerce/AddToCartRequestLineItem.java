/*
 * Immutable value that holds one cart line as three ints (quantity, product id and variant id),
 * with equality, hashing and text all built from those three.
 */
package com.garlenex.api.bigcommerce;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddToCartRequestLineItem {
    private final int quantity;
    private final int productId;
    private final int variantId;

    public AddToCartRequestLineItem(int quantity, int productId, int variantId) {
        this.quantity = quantity;
        this.productId = productId;
        this.variantId = variantId;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AddToCartRequestLineItem)) {
            return false;
        }
        AddToCartRequestLineItem other = (AddToCartRequestLineItem) obj;
        if (quantity != other.quantity) {
            return false;
        }
        if (productId != other.productId) {
            return false;
        }
        return variantId == other.variantId;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so the result is 961*quantity + 31*productId +
        // variantId, with int overflow wrapping; for example, quantity 2, product 5 and variant 7
        // give 31*2=62, then 31*(62+5)=2077, then 2077+7=2084.
        int hash = 31 * Integer.hashCode(quantity);
        return (31 * (hash + Integer.hashCode(productId))) + Integer.hashCode(variantId);
    }

    @Override
    @NotNull
    public String toString() {
        return "AddToCartRequestLineItem(quantity=" + quantity + ", productId=" + productId + ", variantId=" + variantId + ")";
    }
}
