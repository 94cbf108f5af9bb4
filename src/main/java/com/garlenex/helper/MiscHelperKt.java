/*
 * Starts a MapView's lifecycle with any map state stored under mapViewSaveState in the host's
 * saved bundle.
 */
package com.garlenex.helper;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;

import org.jetbrains.annotations.Nullable;

public final class MiscHelperKt {
  /**
   * A null mapView does nothing; a null bundle or missing key passes null to onCreate.
   */
  public static final void restoreMapState(@Nullable MapView mapView, @Nullable Bundle savedInstanceState) {
    if (mapView != null) {
      Object savedInstanceState2;
      if (savedInstanceState == null) {
        savedInstanceState2 = null;
      }
      else {
        savedInstanceState2 = savedInstanceState.getBundle("mapViewSaveState");
      }
      mapView.onCreate((Bundle)savedInstanceState2);
    }
  }
}
