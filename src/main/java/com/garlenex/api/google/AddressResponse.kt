/*
 * Top-level Gson model of a geocoding reply; results default to empty.
 */
package com.garlenex.api.google

data class AddressResponse (var results : List<AddressResult> = emptyList())
