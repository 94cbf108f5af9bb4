/*
 * Defines the GraphQL mutation that marks whether a purchase was attended. serializeVariables
 * sends purchaseId and attended as the two non-null variables named in OPERATION_DOCUMENT.
 * adapter() turns the reply into Data, which nests a list of error strings and the updated
 * purchase.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.UpdatePurchaseAttendanceMutation_ResponseAdapter
import com.garlenex.graphql.adapter.UpdatePurchaseAttendanceMutation_VariablesAdapter

data class UpdatePurchaseAttendanceMutation(
  val purchaseId: Int,
  val attended: Boolean
) : Mutation<UpdatePurchaseAttendanceMutation.Data> {
  /**
   * obj() makes the response adapter read the root JSON object of the reply into Data.
   */
  override fun adapter(): Adapter<Data> = UpdatePurchaseAttendanceMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Mutation.type
  )
  .selections(selections = com.garlenex.graphql.selections.UpdatePurchaseAttendanceMutationSelections.INSTANCE.selections)
  .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Both constructor fields are written as variables. Neither is nullable, matching Int! and
    // Boolean! in the document.
    UpdatePurchaseAttendanceMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The payload is nullable, so a response without updatePurchaseAttendance yields Data with null
   * rather than failing to parse.
   */
  data class Data(
    val updatePurchaseAttendance: UpdatePurchaseAttendance?
  ) : Mutation.Data

  /**
   * errors is never null but may be empty. purchase is null whenever the server returns no
   * purchase object.
   */
  data class UpdatePurchaseAttendance(
    val errors: List<String>,
    val purchase: Purchase?
  )

  /**
   * Only id and attended are selected, so the reply carries just the stored attendance value for
   * the given purchase id.
   */
  data class Purchase(
    val id: Int,
    val attended: Boolean
  )
  companion object {
    const val OPERATION_ID: String = "a9228ddae8e523594aa72709964b72b08ed3c776c4f7bbc05e4691805a531161"
    const val OPERATION_DOCUMENT = "mutation UpdatePurchaseAttendance(\$purchaseId: Int!, \$attended: Boolean!) { updatePurchaseAttendance(purchaseId: \$purchaseId, attended: \$attended) { errors purchase { id attended } } }"
    const val OPERATION_NAME: String = "UpdatePurchaseAttendance"
  }
}
