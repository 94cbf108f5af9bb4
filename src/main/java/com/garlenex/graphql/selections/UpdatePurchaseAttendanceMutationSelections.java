package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.type.Purchase;
import com.garlenex.graphql.type.UpdatePurchaseAttendancePayload;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Selections for the updatePurchaseAttendance mutation. Static fields initialize in declaration
 * order, so each inner list must be declared before the list that nests it.
 */
public final class UpdatePurchaseAttendanceMutationSelections {
  @NotNull
  private static final List<CompiledSelection> purchaseFields = CollectionsKt.m(new CompiledField.Builder("id", CompiledGraphQL.b(CompiledGraphQL.b)).c(), new CompiledField.Builder("attended", CompiledGraphQL.b(CompiledGraphQL.d)).c());

  @NotNull
  private static final List<CompiledSelection> payloadFields = CollectionsKt.m(new CompiledField.Builder("errors", CompiledGraphQL.b(CompiledGraphQL.a(CompiledGraphQL.b(CompiledGraphQL.a)))).c(), new CompiledField.Builder("purchase", Purchase.Companion.getType()).e(purchaseFields).c());

  /**
   * Arguments refer to the operation variables "attended" and "purchaseId" by name, so renaming a
   * variable means changing it here too.
   */
  @NotNull
  private static final List<CompiledSelection> mutationFields = CollectionsKt.e(new CompiledField.Builder("updatePurchaseAttendance", UpdatePurchaseAttendancePayload.Companion.getType()).b(CollectionsKt.m(new CompiledArgument("attended", new CompiledVariable("attended"), false, 4, null), new CompiledArgument("purchaseId", new CompiledVariable("purchaseId"), false, 4, null))).e(payloadFields).c());

  private UpdatePurchaseAttendanceMutationSelections() {
  }
}
