/*
 * Builds the Apollo compiled selection tree for a promotion fragment once, when the class is
 * initialised: a non-null sys object with its id, an optional backgroundImage asset with its url,
 * and nullable ctaPath and name strings. Both promo-card query selection classes embed
 * getSelections inside their PromoCard fragment.
 */
package com.contentful.graphQL.fragment.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.ScalarType;
import com.contentful.graphQL.type.Asset;
import com.contentful.graphQL.type.Sys;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class ContentfulPromotionSelections {
   @NotNull
   public static final ContentfulPromotionSelections INSTANCE = new ContentfulPromotionSelections();
   @NotNull
   private static final List<CompiledSelection> __idSelections;
   @NotNull
   private static final List<CompiledSelection> __urlSelections;
   @NotNull
   private static final List<CompiledSelection> selections;

   static {
      ScalarType stringType;
      // The assignment inside the constructor call sets stringType, so url, ctaPath and name reuse
      // the same scalar as nullable, while only id wraps it as non-null.
      __idSelections = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(stringType = CompiledGraphQL.CompiledStringType)).build());
      __urlSelections = CollectionsKt.listOf(new CompiledField.Builder("url", stringType).build());
      selections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("sys", new CompiledNotNullType(Sys.Companion.getType())).selections(__idSelections).build(), new CompiledField.Builder("backgroundImage", Asset.Companion.getType()).selections(__urlSelections).build(), new CompiledField.Builder("ctaPath", stringType).build(), new CompiledField.Builder("name", stringType).build()});
   }

   private ContentfulPromotionSelections() {
   }

   @NotNull
   public final List<CompiledSelection> getSelections() {
      // Returns the list built in the static block, the same reference on every call.
      return selections;
   }
}
