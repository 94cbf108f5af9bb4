package com.garlenex.api;

public final class BuildConfig {
}
