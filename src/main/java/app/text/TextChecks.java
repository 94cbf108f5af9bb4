/*
 * Provides a null-tolerant blank check through a shared singleton.
 */
package app.text;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class TextChecks {

    public static final TextChecks INSTANCE = new TextChecks();

    public final boolean isNullOrBlank(@Nullable String charSequence) {
        // Null returns true before isBlank runs; empty or whitespace-only text also counts as
        // blank.
        return charSequence == null || StringsKt.isBlank(charSequence);
    }
}
