package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the in-app review library's ReviewManager (there is no app store on this machine):
 * both calls complete at once and successfully, and the review flow shows no UI.
 */
public class ReviewManager {
  ReviewManager() {}

  public Task<ReviewInfo> requestReviewFlow() {
    return new Task<>(true, new ReviewInfo());
  }

  /**
   * Ignores the activity and reviewInfo.
   */
  public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
    return new Task<>(true, null);
  }
}
