/*
 * Lists the server environments the app can target, each exposing a host and a stage, either
 * production or staging.
 */
package com.garlenex.model;

import org.jetbrains.annotations.NotNull;

public enum GoldstarEnvironment {
  /**
   * Example: STG2.getHost() returns stg2.staging.example and getStage() returns staging, a stage
   * all four STG constants share with LOCAL.
   */
  PROD("organizer.production.example", "goldstar.db", "Production", "production"),
  STG1("stg1.staging.example", "goldstar-stg1.db", "Stg1", "staging"),
  STG2("stg2.staging.example", "goldstar-stg2.db", "Stg2", "staging"),
  STG3("stg3.staging.example", "goldstar-stg3.db", "Stg3", "staging"),
  STG4("stg4.staging.example", "goldstar-stg4.db", "Stg4", "staging"),
  // LOCAL's address is a stored setting (ApiPreferences.serverAddress); this loopback default
  // serves until one is set.
  LOCAL("127.0.0.1:3000", "goldstar-local.db", "Local", "staging");

  @NotNull
  private final String host;

  @NotNull
  private final String stage;

  private GoldstarEnvironment(String host, String databaseName, String displayName, String stage) {
    this.host = host;
    this.stage = stage;
  }

  @NotNull
  public final String getHost() {
    return this.host;
  }

  @NotNull
  public final String getStage() {
    return this.stage;
  }
}
