package com.google.android.gms.tasks;

/**
 * Stand-in for the tasks library's Task, as the in-app review stand-in returns it: a task that
 * has already completed, successfully or not; a listener added to it runs at once.
 */
public class Task<TResult> {
  private final boolean successful;
  private final TResult result;

  public Task(boolean successful, TResult result) {
    this.successful = successful;
    this.result = result;
  }

  /**
   * Calls the listener before returning; the tasks library posts it to the main thread instead.
   */
  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    listener.onComplete(this);
    return this;
  }

  public boolean isSuccessful() {
    return successful;
  }

  public TResult getResult() {
    return result;
  }
}
