package com.google.android.play.core.review;

/** Stand-in for the in-app review library's ReviewInfo: the ticket requestReviewFlow gives for launchReviewFlow. */
public class ReviewInfo {
  ReviewInfo() {}
}
