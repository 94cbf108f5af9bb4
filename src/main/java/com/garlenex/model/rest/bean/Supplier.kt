/*
 * Holds a supplier's id, name and HTML description for Gson. JvmField exposes them as public
 * fields with no getters or setters. createMockSupplier builds a sample with a random id and fixed
 * name and text.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName
import java.util.Random

/**
 * The data bean for a supplier
 */
data class Supplier(@JvmField var id: Int = 0,
                         @SerializedName("description_as_html") @JvmField var descriptionAsHtml: String? = null,
                         @JvmField var name: String? = null) {

    companion object {
        fun createMockSupplier(): Supplier {
            // The id lies in 0 until Int.MAX_VALUE, so it is never negative, but two mocks can
            // still share an id.
            val id = Random().nextInt(Int.MAX_VALUE)
            // The description holds raw HTML tags, a newline and entities such as &#8230;, so it
            // needs HTML rendering before display.
            return Supplier(id, descriptionAsHtml = "<p>Oregon Food Bank works to " +
                    "eliminate hunger and its root causes &#8230; because no one should " +
                    "be hungry. We collect and distribute food through a network of four " +
                    "Oregon Food Bank branches and 17 independent regional food banks " +
                    "serving Oregon and Clark County, Washington.</p>\n<p>Along with " +
                    "approximately 970 partner agencies, we help nearly one in five " +
                    "households fend off hunger. We work to address the root causes of " +
                    "hunger by offering nutrition education, strengthening local food " +
                    "systems, collaborating with community groups, and advocating for " +
                    "hunger relief at the local and federal level.</p>",
                    name = "Oregon Food Bank")
        }
    }
}
