package com.garlenex.database

import com.garlenex.model.rest.bean.Category

/**
 * A class that stores categories.
 *
 * @property categories the categories
 *
 */
class CategoryManager {
    /**
     * Kept in the order given to setCategories, so every lookup returns the first match in that
     * order.
     */
    private val categories = mutableListOf<Category>()

    /**
     * Determines whether or not categories have been added
     *
     * @return whether or not categories have been added
     */
    fun hasCategories() = categories.isNotEmpty()

    /**
     * Clears out all of the categories
     */
    fun clearCategories() {
        categories.clear()
    }

    /**
     * Find a category by id
     *
     * @param id the id
     * @return an optional category
     */
    fun findCategoryById(id: Int): Category? {
        return categories.firstOrNull { it.id == id }
    }

    /**
     * Find a category by slug
     *
     * @param slug the slug
     * @return an optional category
     */
    fun findCategoryBySlug(slug: String): Category? {
        // When several categories share a slug, the one stored earliest wins.
        return categories.firstOrNull { it.slug == slug }
    }

    /**
     * Find a category by any slug
     *
     * @param slugs the slugs
     * @return an optional category
     */
    fun findCategoryByAnySlug(slugs: List<String>): Category? {
        // The result follows stored category order, not the order of slugs. An empty slugs list
        // always yields null.
        return categories.firstOrNull { slugs.contains(it.slug) }
    }

    /**
     * Sets the categories
     *
     * @param categories the categories
     */
    fun setCategories(categories: List<Category>) {
        // Replaces rather than merges; the given list's elements are copied in, so later changes
        // to that list are not seen here.
        clearCategories()
        this.categories.addAll(categories)
    }
}
