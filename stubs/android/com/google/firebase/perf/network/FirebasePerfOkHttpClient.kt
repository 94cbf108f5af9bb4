// Stand-in for local runs and tests, not the vendor's SDK: Firebase Performance's OkHttp wrapper.
// Nothing is traced here; the call goes straight to OkHttp.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Response
import java.io.IOException

object FirebasePerfOkHttpClient {
    @JvmStatic
    @Throws(IOException::class)
    fun execute(call: Call): Response = call.execute()
}
