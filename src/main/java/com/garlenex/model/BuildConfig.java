package com.garlenex.model;

public final class BuildConfig {
}
