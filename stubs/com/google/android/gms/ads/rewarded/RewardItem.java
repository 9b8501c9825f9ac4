package com.google.android.gms.ads.rewarded;

/** Stand-in for the ad SDK's RewardItem: the reward a rewarded ad earns (nothing reads it). */
public interface RewardItem {}
