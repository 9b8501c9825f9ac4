package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for the in-app review library's ReviewManagerFactory: gives the stand-in ReviewManager. */
public class ReviewManagerFactory {
  private ReviewManagerFactory() {}

  /**
   * Ignores the context.
   */
  public static ReviewManager create(Context context) {
    return new ReviewManager();
  }
}
