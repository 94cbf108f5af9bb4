/*
 * Refreshes the access token, then reads the promo category matching the slugs from the database.
 */
package com.garlenex.repository

import com.garlenex.model.rest.bean.Category

suspend fun Repository.getPromoCategoryWithSlugs(slugs: List<String>): Category {
    refreshAccessToken ()
    return database.getPromoCategoryWithSlugs(slugs)
}
