/*
 * Defines the GraphQL mutation that unsubscribes from a rush event for the Apollo client.
 * serializeVariables writes the event input as the $event variable. The request is sent either as
 * OPERATION_DOCUMENT or by OPERATION_ID. adapter() parses the reply into Data, and rootField()
 * exposes the selection tree rooted at the Mutation type. The result nests a list of error strings
 * and a nullable Rush, whose fields come through the RushResult fragment.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.UnsubscribeRushEventMutation_ResponseAdapter
import com.garlenex.graphql.adapter.UnsubscribeRushEventMutation_VariablesAdapter
import com.garlenex.graphql.fragment.RushResult
import com.garlenex.graphql.type.FindEventInput

data class UnsubscribeRushEventMutation(
  val event: FindEventInput
) : Mutation<UnsubscribeRushEventMutation.Data> {
  /**
   * obj() wraps the response adapter so it reads the JSON object at the root of the reply and
   * builds Data from it.
   */
  override fun adapter(): Adapter<Data> = UnsubscribeRushEventMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Mutation.type
  )
  .selections(selections = com.garlenex.graphql.selections.UnsubscribeRushEventMutationSelections.INSTANCE.selections)
  .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // The variables adapter reads this instance's event field, which is non-null to match $event:
    // FindEventInput! in the document.
    UnsubscribeRushEventMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * unsubscribeRushEvent is nullable, so a reply with no payload under that field still parses,
   * and callers must handle null.
   */
  data class Data(
    val unsubscribeRushEvent: UnsubscribeRushEvent?
  ) : Mutation.Data

  data class UnsubscribeRushEvent(
    val errors: List<String>,
    val rush: Rush?
  )

  /**
   * __typename is kept next to the fragment data because RushResult has an inline spread on
   * UnlockedRush. Shows are present only when the returned object has that type.
   */
  data class Rush(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val rushResult: RushResult
    )

  }
  companion object {
    const val OPERATION_ID: String = "fc8b039eb1c2ef201605e284f2e9fe50c1355e7b4006bdea9a02c562aa1baed7"
    /**
     * OfferResult and RushShowResult are defined here as well because RushResult spreads
     * RushShowResult, which spreads OfferResult. A GraphQL document must define every fragment it
     * references.
     */
    const val OPERATION_DOCUMENT = "mutation UnsubscribeRushEvent(\$event: FindEventInput!) { unsubscribeRushEvent(event: \$event) { errors rush { __typename ...RushResult } } }  fragment OfferResult on Offer { id name allowedQuantities }  fragment RushShowResult on Rush_RushShow { id fuzzyTime admissionType calendarDateAndTime localShowTime dayOfWeek daypart onDate minOurPrice offers { __typename ...OfferResult } }  fragment RushResult on Rush { __typename id active startsAt timezone subscribed content { body info rushStarted title } learnMoreContent ... on UnlockedRush { shows { nodes { __typename ...RushShowResult } } } }"
    const val OPERATION_NAME: String = "UnsubscribeRushEvent"
  }
}
