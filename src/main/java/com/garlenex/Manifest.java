/*
 * Declares an empty nested permission class with no members.
 */
package com.garlenex;

public final class Manifest {
    public static final class permission {
    }
}
