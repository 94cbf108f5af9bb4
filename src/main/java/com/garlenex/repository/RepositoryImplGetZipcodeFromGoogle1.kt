/*
 * A function object that asks repository.googleApi for a zipcode at latitude and longitude, passed
 * as they stand and null if never set.
 */
package com.garlenex.repository

import com.garlenex.util.Task

private class RepositoryImplGetZipcodeFromGoogle1 : (Task<String?>) -> String? {
    var latitude: Double? = null
    var longitude: Double? = null
    lateinit var repository: RepositoryImpl

    override fun invoke(p1: Task<String?>): String? {
        return loadZipcodeFromGoogle(p1)
    }

    fun loadZipcodeFromGoogle(task: Task<String?>): String? {
        return repository.googleApi.getZipcode(latitude, longitude)
    }
}
