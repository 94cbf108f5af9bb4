/*
 * Describes a GraphQL mutation with no arguments that clears the search history and reads back
 * only a list of error strings. Apollo sends the document text, parses the reply into Data through
 * the generated response adapter, and maps fields through the generated selections.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.ClearSearchHistoryMutation_ResponseAdapter

class ClearSearchHistoryMutation : Mutation<ClearSearchHistoryMutation.Data> {
    override fun id(): String = OPERATION_ID

    override fun name(): String = OPERATION_NAME

    override fun document(): String = OPERATION_DOCUMENT

    override fun adapter(): Adapter<Data> = ClearSearchHistoryMutation_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.garlenex.graphql.type.Mutation.type
    )
    .selections(selections = com.garlenex.graphql.selections.ClearSearchHistoryMutationSelections.INSTANCE.selections)
    .build()

    /**
     * Left empty since the mutation text declares no variables.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    }

    /**
     * clearSearchHistory is nullable, so a null result must be handled apart from an empty errors
     * list.
     */
    data class Data(
        val clearSearchHistory: ClearSearchHistory?
    ) : Mutation.Data

    /**
     * clearSearchHistoryの構成
     */
    data class ClearSearchHistory(
        val errors: List<String>
    )

    companion object {
        private const val OPERATION_ID: String = "a218eb3611cf3ce73552b32e9bccc47653d540f5966d6a96848824e85196e3e1"

        private const val OPERATION_DOCUMENT: String =
            "mutation ClearSearchHistory { clearSearchHistory { errors } }"

        // 検索履歴を消去するmutationのoperation名称
        // ClearSearchHistory という名前を指定
        private const val OPERATION_NAME: String = "ClearSearchHistory"
    }
}
