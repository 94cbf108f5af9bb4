/*
 * Holds one serializable HAL link: an href target plus optional type, name, title, templated flag
 * and method. The href getter removes every backslash on each read, so equals, hashCode and
 * toString all see the stripped value. Equality and hashing use only href, name and title, so two
 * links that differ only in type, templated or method compare equal.
 */
package com.garlenex.model.rest.hal

open class HALLink(
    var type: String? = null,
    var name: String? = null,
    var title: String? = null,
    val templated: Boolean = false,
    val method: String? = null
) : java.io.Serializable {
    // Escaping backslashes are stripped from the stored value
    var href: String? = null
        
        get() = field?.replace("\\", "")

    /**
     * href is a body property, not a primary-constructor parameter, so each secondary constructor
     * runs the primary one first and then sets it.
     */
    constructor(href: String?) : this() {
        this.href = href
    }

    constructor(href: String?, name: String? = null, title: String? = null) : this(name = name, title = title) {
        this.href = href
    }

    private constructor(builder: Builder) : this(builder.type, builder.name, builder.title) {
        href = builder.href
    }

    class Builder {
        var type: String? = null
            private set
        var href: String? = null
            private set
        var name: String? = null
            private set
        var title: String? = null
            private set

    }

    override fun equals(other: Any?): Boolean {
        if(other is HALLink) {
            return href == other.href && name == other.name && title == other.title
        }
        return false
    }

    override fun hashCode(): Int {
        // Summing the three hashes, with null counted as 0, keeps hashCode consistent with equals,
        // which compares the same three fields.
        var result = href?.hashCode() ?: 0
        result = result + (name?.hashCode() ?: 0)
        result = result + (title?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return  "${this::class.java.name}" +
                "(type=$type, " +
                "name=$name, " +
                "title=$title, " +
                "href=$href"
    }
}
