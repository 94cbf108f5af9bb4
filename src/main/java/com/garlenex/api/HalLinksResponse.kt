package com.garlenex.api

import com.google.gson.JsonObject

/**
 * The API root document: its links object, read into HalLinks by HalLinks.fromApiV1.
 */
class HalLinksResponse(val _links: JsonObject? = null)
