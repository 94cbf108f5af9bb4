/*
 * Private constructor; the static block creates one instance that nothing stores.
 */
package com.garlenex.util;

public final class PermissionsUtil {

    private PermissionsUtil() {
    }

    static {
        new PermissionsUtil();
    }
}
