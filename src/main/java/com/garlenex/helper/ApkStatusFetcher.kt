/*
 * Downloads db.json from LocalUpdateUtil.serverUrl on the calling thread and turns its "status"
 * object into a LocalUpdateResponse. The result is written to the Ref holder given at
 * construction, which is the same holder type ApkStatusDeliverer reads to pass the result to its
 * callback.
 */
package com.garlenex.helper

import com.garlenex.util.Task
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

internal class ApkStatusFetcher(private val result: Ref.ObjectRef<LocalUpdateResponse?>)
    : (Task<Unit>) -> Unit?
{
    override operator fun invoke(task: Task<Unit>): Unit? {
        val client = OkHttpClient.Builder()
                .build()
        val request = Request.Builder()
                .url("${LocalUpdateUtil.serverUrl}/db.json")
                .build()
        // Runs the call synchronously, so this blocks until the server replies.
        val response = FirebasePerfOkHttpClient.execute(client.newCall(request))

        if (response.isSuccessful) {
            val json = response.body?.string()
            val statusJson = JSONObject(json)
            val status = statusJson.optJSONObject("status")

            if (status != null) {
                val versionCode = status.optInt("versionCode", 471)
                val availableApk = status.optBoolean("availableApk", false)
                val gitBranch = status.optString("gitBranch", "master")
                val timestamp = status.optString("timestamp")

                // The checks run in order. A versionCode of 470 reports a newer installed app even
                // if availableApk is true. A versionCode of 480 with availableApk false reports no
                // update. A missing versionCode defaults to 471 and passes the first check.
                result.element = if (versionCode < 471) {
                    LocalUpdateResponse("You have a later version of the app, no point in downloading.")
                } else if (!availableApk) {
                    LocalUpdateResponse("There is no available update to download.")
                } else {
                    LocalUpdateResponse(true, "$gitBranch\nLast build on $timestamp")
                }
            } else {
                result.element =
                        LocalUpdateResponse("Unable to contact local server, ask Morgan for no helpful info.")
            }
        } else {
            result.element =
                    LocalUpdateResponse("Unable to contact local server, ask Morgan for no helpful info.")
        }

        // Returns null when there is no body, and otherwise the Unit from closing it.
        return response.body?.close()
    }
}
