/*
 * Describes a GraphQL query with no variables that asks for up to 100 premium products, each with
 * up to 100 perks, and the Kotlin types the reply is read into. Apollo sends the text from
 * document(), parses the reply into Data with adapter(), and maps fields through rootField() and
 * the generated selections. The nested classes follow the query's shape: Data holds Premium,
 * Premium holds Products, Products holds a nullable list of nullable Node, and each Node's Perks
 * holds the same kind of list of Node1.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.AvailablePremiumProductsQuery_ResponseAdapter

class AvailablePremiumProductsQuery : Query<AvailablePremiumProductsQuery.Data> {
    override fun id(): String = OPERATION_ID

    override fun name(): String = OPERATION_NAME

    override fun document(): String = OPERATION_DOCUMENT

    override fun adapter(): Adapter<Data> = AvailablePremiumProductsQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.garlenex.graphql.type.Query.type
    )
    .selections(selections = com.garlenex.graphql.selections.AvailablePremiumProductsQuerySelections.INSTANCE.selections)
    .build()

    /**
     * Left empty because the query declares no variables, so there is nothing to write.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    }

    /**
     * Only premium is required here, while the node lists below and the entries in them may each
     * be null and need checks before use.
     */
    data class Data(
        val premium: Premium
    ) : Query.Data

    /**
     * premiumの構成
     */
    data class Premium(
        val products: Products
    )

    /**
     * productsの構成
     */
    data class Products(
        val nodes: List<Node?>?
    )

    /**
     * Node型の構成（premiumの一覧）
     */
    data class Node(
        val billingCycle: String,
        val chargifyProductHandle: String,
        val finePrint: String?,
        val name: String,
        val perks: Perks,
        val price: Double,
        val priorityRank: Int?,
        val termsAndConditions: String?
    )

    /**
     * perksの構成
     */
    data class Perks(
        val nodes: List<Node1?>?
    )

    /**
     * perksのNode型の構成
     */
    data class Node1(
        val name: String,
        val value: Int?
    )

    companion object {
        private const val OPERATION_ID: String = "3ff64e3930c36f13919ccd7be48af29bd7c15746d2bdc82e13d955f2816ec2b7"

        /**
         * The first: 100 arguments ask for at most 100 products and at most 100 perks per product
         * in a single request.
         */
        private const val OPERATION_DOCUMENT: String =
            "query AvailablePremiumProducts { premium { products(first: 100) { nodes { billingCycle chargifyProductHandle finePrint name perks(first: 100) { nodes { name value } } price priorityRank termsAndConditions } } } }"

        private const val OPERATION_NAME: String = "AvailablePremiumProducts"
    }
}
