/*
 * Describes, for Apollo, the selection tree of the updatePurchaseAttendance mutation: the root
 * field takes attended and purchaseId from operation variables and selects errors plus the
 * purchase's id and attended. The three lists are built innermost first, because Java runs static
 * initializers in textual order and each list embeds the one declared above it; moving one upward
 * would embed null. getSelections on the single INSTANCE returns the outermost list.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.type.Purchase;
import com.garlenex.graphql.type.UpdatePurchaseAttendancePayload;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class UpdatePurchaseAttendanceMutationSelections {
  @NotNull
  public static final UpdatePurchaseAttendanceMutationSelections INSTANCE = new UpdatePurchaseAttendanceMutationSelections();

  /**
   * Both leaves are non-null, so a response must carry an int id and a boolean attended.
   */
  @NotNull
  private static final List<CompiledSelection> purchaseFields = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("attended", new CompiledNotNullType(CompiledGraphQL.CompiledBooleanType)).build());

  /**
   * errors is a non-null list of non-null strings, while purchase keeps the nullability of
   * Purchase's type.
   */
  @NotNull
  private static final List<CompiledSelection> payloadFields = CollectionsKt.listOf(new CompiledField.Builder("errors", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(CompiledGraphQL.CompiledStringType)))).build(), new CompiledField.Builder("purchase", Purchase.Companion.getType()).selections(purchaseFields).build());

  @NotNull
  private static final List<CompiledSelection> mutationFields = CollectionsKt.listOf(new CompiledField.Builder("updatePurchaseAttendance", UpdatePurchaseAttendancePayload.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument("attended", new CompiledVariable("attended"), false), new CompiledArgument("purchaseId", new CompiledVariable("purchaseId"), false))).selections(payloadFields).build());

  private UpdatePurchaseAttendanceMutationSelections() {
  }

  @NotNull
  public final List<CompiledSelection> getSelections() {
    return mutationFields;
  }
}
