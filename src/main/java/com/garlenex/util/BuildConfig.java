package com.garlenex.util;

public final class BuildConfig {
}
