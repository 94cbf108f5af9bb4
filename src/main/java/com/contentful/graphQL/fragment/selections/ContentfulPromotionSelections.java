package com.contentful.graphQL.fragment.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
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
      // stringType is assigned inside this call and reused on the next two statements, so this
      // line must stay first.
      __idSelections = CollectionsKt.e(new CompiledField.Builder("id", CompiledGraphQL.b(stringType = CompiledGraphQL.a)).c());
      __urlSelections = CollectionsKt.e(new CompiledField.Builder("url", stringType).c());
      // The sys and backgroundImage fields nest the id and url lists built above, so those must be
      // assigned before this line.
      selections = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("sys", CompiledGraphQL.b(Sys.companion.getType())).e(__idSelections).c(), new CompiledField.Builder("backgroundImage", Asset.companion.getType()).e(__urlSelections).c(), new CompiledField.Builder("ctaPath", stringType).c(), new CompiledField.Builder("name", stringType).c()});
   }

   private ContentfulPromotionSelections() {
   }

   /**
    * Both promo-card query selections embed this list as their PromoCard fragment, so editing it
    * changes both queries.
    */
   @NotNull
   public final List<CompiledSelection> getSelections() {
      return selections;
   }
}
