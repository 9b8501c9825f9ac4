package com.google.android.gms.ads.initialization;

/** Stand-in for the ad SDK's InitializationStatus: the (empty) result of MobileAds.initialize. */
public class InitializationStatus {}
