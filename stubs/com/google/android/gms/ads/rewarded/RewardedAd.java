package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for the ad SDK's RewardedAd (no ad service on this machine): a load answers at once
 * with a loaded ad; show() shows nothing, earns the reward, then reports the ad shown
 * and dismissed.
 */
public class RewardedAd {
  private FullScreenContentCallback callback;

  private RewardedAd() {}

  public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
    loadCallback.onAdLoaded(new RewardedAd());
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
    // Reward comes before shown here; the SDK reports shown first.
    if (rewardListener != null) {
      rewardListener.onUserEarnedReward(new RewardItem() {});
    }
    if (callback != null) {
      callback.onAdShowedFullScreenContent();
      callback.onAdDismissedFullScreenContent();
    }
  }
}
