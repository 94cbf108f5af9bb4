package com.garlenex.repository;

public final class BuildConfig {
}
