/*
 * Groups a starrable item with its star count and optional star.
 */
package com.garlenex.ui.detail.event

import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Star

data class StarData(val starrable: Starrable, val starsCount: Int, val star: Star?)
