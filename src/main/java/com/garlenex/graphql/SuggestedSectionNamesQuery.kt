/*
 * Describes a GraphQL query that lists the suggested sections of the current user's discovery feed
 * for one territory. The territoryId is written as the $territoryId variable, and the reply is
 * parsed through Data, Me and DiscoveryFeed down to each SuggestedSection's header, name and a
 * small sample of its content.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.SuggestedSectionNamesQuery_ResponseAdapter
import com.garlenex.graphql.adapter.SuggestedSectionNamesQuery_VariablesAdapter

data class SuggestedSectionNamesQuery(
  val territoryId: Int,
) : Query<SuggestedSectionNamesQuery.Data> {
  override fun adapter(): Adapter<Data> = SuggestedSectionNamesQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Query.type
  )
  .selections(selections = com.garlenex.graphql.selections.SuggestedSectionNamesQuerySelections.INSTANCE.selections)
  .build()

  /**
   * Writes territoryId into the JSON variables object through the variables adapter.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit = SuggestedSectionNamesQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * content(first: 1) asks for at most one node and only its __typename, which is enough to tell
   * whether a section holds any nodes.
   */
  override fun document(): String =
      "query SuggestedSectionNames(${'$'}territoryId: Int!) { me { discoveryFeed(territory: ${'$'}territoryId) { suggestedSections { header { title } name content(first: 1) { nodes { __typename } } } } } }"

  override fun name(): String = "SuggestedSectionNames"

  override fun id(): String = "a8ff1fa39481b08451cc9524b2b69e3ea6f9c1730e3984c4855f16ca7fe0373b"

  data class Data(
    val me: Me,
  ) : Query.Data

  data class Me(
    val discoveryFeed: DiscoveryFeed,
  )

  /**
   * suggestedSections may be null, and each Header, Content and node list below it may be null
   * too, so readers must check each level.
   */
  data class DiscoveryFeed(
    val suggestedSections: List<SuggestedSection>?,
  )

  data class SuggestedSection(
    val header: Header?,
    val name: String,
    val content: Content?,
  )

  data class Header(
    val title: String,
  )

  /**
   * Both the list and each of its entries are nullable.
   */
  data class Content(
    val nodes: List<Node?>?,
  )

  data class Node(
    val __typename: String,
  )

  companion object
}
