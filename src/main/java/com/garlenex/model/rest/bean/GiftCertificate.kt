/*
 * Wraps one nullable string value. Two certificates are equal when their values are equal,
 * including when both are null, and a null value hashes to 0.
 */
package com.garlenex.model.rest.bean

/**
 * A bean for a single gift certificate.
 */
class GiftCertificate(val value: String? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is GiftCertificate)
            return false

        return value == other.value
    }

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String {
        return "GiftCertificate(value=$value)"
    }
}
