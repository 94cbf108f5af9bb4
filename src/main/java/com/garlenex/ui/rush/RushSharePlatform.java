/*
 * Enum with three constants naming platforms a share can target.
 */
package com.garlenex.ui.rush;

public enum RushSharePlatform {
    FACEBOOK, TWITTER, INSTAGRAM
}
