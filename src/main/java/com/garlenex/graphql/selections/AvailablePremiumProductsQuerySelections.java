/*
 * Describes the query for available premium products, which reads premium, then its products
 * connection, then each product's fields. Each product also carries a perks connection whose nodes
 * have a name and an optional value. The lists are built from perks outward to premium, since each
 * connection field takes the list below it through selections(). getSelections returns the single
 * premium root. No variables appear, and both connection sizes are fixed literals.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.Premium;
import com.garlenex.graphql.type.Premium_Product;
import com.garlenex.graphql.type.Premium_ProductConnection;
import com.garlenex.graphql.type.Premium_ProductPerk;
import com.garlenex.graphql.type.Premium_ProductPerkConnection;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class AvailablePremiumProductsQuerySelections {
    @NotNull
    public static final AvailablePremiumProductsQuerySelections INSTANCE;
    @NotNull
    private static final List<CompiledSelection> perkSelections;

    @NotNull
    private static final List<CompiledSelection> perksNodesSelections;

    @NotNull
    private static final List<CompiledSelection> productSelections;

    @NotNull
    private static final List<CompiledSelection> productsNodesSelections;

    @NotNull
    private static final List<CompiledSelection> productsSelections;

    @NotNull
    private static final List<CompiledSelection> premiumSelections;

    private AvailablePremiumProductsQuerySelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return premiumSelections;
    }

    static {
        // Singleton instance
        INSTANCE = new AvailablePremiumProductsQuerySelections();
        List<CompiledSelection> perk;
        List<CompiledSelection> perksNodes;
        List<CompiledSelection> product;
        List<CompiledSelection> productsNodes;
        List<CompiledSelection> products;
        List<CompiledSelection> premium;
        // A perk's name is non-null and its value is a nullable Int.
        perk = CollectionsKt.listOf(new CompiledField.Builder("name", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("value", CompiledGraphQL.CompiledIntType).build());
        perkSelections = perk;
        // perks nodes is a nullable list of nullable perks, so any entry may be null.
        perksNodes = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(Premium_ProductPerk.Companion.getType())).selections(perk).build());
        perksNodesSelections = perksNodes;
        // billingCycle, the product handle, name, perks and price are non-null. finePrint,
        // priorityRank and termsAndConditions may be null. price uses the Float scalar. perks is
        // called with the constant first: 100, so no variable can change how many are requested.
        product = CollectionsKt.listOf(new CompiledField.Builder("billingCycle", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("chargifyProductHandle", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("finePrint", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("name", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("perks", new CompiledNotNullType(Premium_ProductPerkConnection.Companion.getType())).arguments(CollectionsKt.listOf(new CompiledArgument("first", 100, false))).selections(perksNodes).build(), new CompiledField.Builder("price", new CompiledNotNullType(CompiledGraphQL.CompiledFloatType)).build(), new CompiledField.Builder("priorityRank", CompiledGraphQL.CompiledIntType).build(), new CompiledField.Builder("termsAndConditions", CompiledGraphQL.CompiledStringType).build());
        productSelections = product;
        // Each product node is read with the product list built above, and both the list and its
        // entries are nullable.
        productsNodes = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(Premium_Product.Companion.getType())).selections(product).build());
        productsNodesSelections = productsNodes;
        // products also passes the constant first: 100, the same literal used for perks.
        products = CollectionsKt.listOf(new CompiledField.Builder("products", new CompiledNotNullType(Premium_ProductConnection.Companion.getType())).arguments(CollectionsKt.listOf(new CompiledArgument("first", 100, false))).selections(productsNodes).build());
        productsSelections = products;
        // premium is the non-null root, and its only selection is the products connection.
        premium = CollectionsKt.listOf(new CompiledField.Builder("premium", new CompiledNotNullType(Premium.Companion.getType())).selections(products).build());
        premiumSelections = premium;
    }
}
