/*
 * Holds Apollo's compiled selection tree for a promo-card collection query capped at two cards.
 * The static block builds the lists bottom-up, because each list nests the one before it: the
 * PromoCard fragment fields come first, then items, then the root promoCardCollection field that
 * getSelections returns.
 */
package com.contentful.graphQL.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.contentful.graphQL.fragment.selections.ContentfulPromotionSelections;
import com.contentful.graphQL.type.PromoCard;
import com.contentful.graphQL.type.PromoCardCollection;

import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class CategoryPromoCardsQuerySelections {
   @NotNull
   public static final CategoryPromoCardsQuerySelections INSTANCE;
   @NotNull
   private static final List<CompiledSelection> __typename;
   @NotNull
   private static final List<CompiledSelection> __items;
   @NotNull
   private static final List<CompiledSelection> promoCardCollection;

   static {
      INSTANCE = new CategoryPromoCardsQuerySelections();
      // __typename is selected beside a fragment whose type condition lists only PromoCard, so the
      // shared promotion fields apply to items of that type.
      __typename = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("PromoCard", CollectionsKt.listOf("PromoCard")).selections(ContentfulPromotionSelections.INSTANCE.getSelections()).build()});
      // The list itself is non-null, but its element type is not wrapped, so single entries may be
      // null.
      __items = CollectionsKt.listOf(new CompiledField.Builder("items", new CompiledNotNullType(new CompiledListType(PromoCard.Companion.getType()))).selections(__typename).build());
      // The limit of 2 and order_ASC are literals; the where map binds the territory, start and
      // end filters to the territoriesSlugs, startDate and endDate variables and fixes web_only to
      // false.
      promoCardCollection = CollectionsKt.listOf(new CompiledField.Builder("promoCardCollection", PromoCardCollection.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument[]{new CompiledArgument("limit", 2, false), new CompiledArgument("order", CollectionsKt.listOf("order_ASC"), false), new CompiledArgument("where", MapsKt.mapOf(TuplesKt.to("territory_slugs_contains_some", new CompiledVariable("territoriesSlugs")), TuplesKt.to("start_date_lte", new CompiledVariable("startDate")), TuplesKt.to("end_date_gte", new CompiledVariable("endDate")), TuplesKt.to("web_only", false)), false)})).selections(__items).build());
   }

   private CategoryPromoCardsQuerySelections() {
   }

   @NotNull
   public final List<CompiledSelection> getSelections() {
      return promoCardCollection;
   }
}
