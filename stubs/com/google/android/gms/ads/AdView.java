package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's banner AdView (no ad service on this machine): an empty view;
 * setting its unit and size, loading and resuming show nothing.
 */
public class AdView extends FrameLayout {
  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {}

  public void setAdSize(AdSize adSize) {}

  public void loadAd(AdRequest request) {}

  public void resume() {}
}
