package com.google.android.gms.tasks;

/** Stand-in for the tasks library's OnCompleteListener: told when a Task completes. */
public interface OnCompleteListener<TResult> {
  void onComplete(Task<TResult> task);
}
