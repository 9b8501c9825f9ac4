package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for the ad SDK's MobileAds: initialization completes at once. */
public class MobileAds {
  private MobileAds() {}

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    // Calls back before returning, whereas the SDK completes asynchronously.
    if (listener != null) {
      listener.onInitializationComplete(new InitializationStatus());
    }
  }
}
