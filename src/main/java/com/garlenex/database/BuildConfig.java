package com.garlenex.database;

public final class BuildConfig {
}
