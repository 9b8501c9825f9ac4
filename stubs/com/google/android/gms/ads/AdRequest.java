package com.google.android.gms.ads;

/** Stand-in for the ad SDK's AdRequest: an empty ad request built by its Builder. */
public class AdRequest {
  private AdRequest() {}

  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
