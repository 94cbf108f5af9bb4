/*
 * A function object over a Task that returns featured categories read only from
 * repository.database, with no API call; repository must be assigned before invoke.
 */
package com.garlenex.repository

import com.garlenex.model.rest.bean.Category
import com.garlenex.util.Task

private class RepositoryImplGetFeaturedCategories1 : (Task<List<Category>>) -> List<Category> {
    lateinit var repository: RepositoryImpl

    override fun invoke(p1: Task<List<Category>>): List<Category> {
        return fetchFeaturedCategories(p1)
    }

    fun fetchFeaturedCategories(task: Task<List<Category>>): List<Category> {
        return repository.database.getFeaturedCategories()
    }
}
