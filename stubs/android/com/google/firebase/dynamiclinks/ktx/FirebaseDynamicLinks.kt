// Stand-in for local runs and tests, not the vendor's SDK: the Kotlin entry point of Firebase
// Dynamic Links (see ../FirebaseDynamicLinks.kt).
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

private val instance = FirebaseDynamicLinks()

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = instance
