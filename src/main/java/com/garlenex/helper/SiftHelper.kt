/*
 * Wraps the Sift SDK: open, pause, resume, collect and close are passed straight to Sift. Login,
 * page view and signup events are sent through the repository on this object's own coroutine
 * scope. Each event runs in its own launch on Dispatchers.Default and logs failures instead of
 * throwing, so callers return at once and never see errors.
 */
package com.garlenex.helper

import android.content.Context
import com.garlenex.R
import com.garlenex.repository
import com.garlenex.util.ignoreValues
import com.garlenex.util.logError
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import siftscience.android.Sift

object SiftHelper: CoroutineScope {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later record calls still
     * run.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + SupervisorJob()

    /**
     * A null id unsets the Sift user instead of setting a new one.
     */
    fun setSiftUserId(userId: String?) {
        if (userId != null) {
            Sift.setUserId(userId)
        } else {
            Sift.unsetUserId()
        }
    }


    fun closeSift(){
        Sift.close()
    }

    fun collectSift(){
        Sift.collect()
    }

    /**
     * A null context makes this a no-op. Location collection is always disallowed in the built
     * config.
     */
    fun openSift(context: Context?, sessionId: String?) {
        if(context==null) return

        val config = Sift.Config.Builder().apply {
            sessionId?.let {
                withAccountId(it)
            }
        }.withAccountId(context.getString(R.string.sift_account_id))
        .withBeaconKey(context.getString(R.string.sift_beacon_key))
        .withDisallowLocationCollection(true).build()

        Sift.open(context, config)
    }

    fun recordLogin(userId: String){
        launch {
            try{
                repository.recordLoginToSift(userId)
                ignoreValues("Successfully recorded Sift login")
            } catch (t: Throwable){
                logError("Error recording Sift login", t)
            }
        }
    }

    fun recordPageView(viewName: String, properties: Map<String,String>?){
        launch {
            try{
                // toMutableMap hands the repository a new map rather than the caller's, and a null
                // map stays null.
                repository.recordPageViewToSift(viewName, properties?.toMutableMap())
            } catch (t: Throwable){
                logError("Error recording pageview to Sift", t)
            }
        }
    }

    fun recordSignup(id: String, username: String?, email: String?) {
        launch {
            try {
                repository.recordSignupToSift( id, username, email)
                ignoreValues("Successfully recorded Sift signup")
            } catch (t: Throwable){
                logError("Error recording Sift signup", t)
            }
        }
    }

    fun pauseSift() {
        Sift.pause()
    }

    fun resumeSift(context: Context) {
        Sift.resume(context)
    }
}
