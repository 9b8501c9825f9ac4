package app.measurement;

import android.adservices.measurement.DeletionRequest;

/** Helper class to get an {@link DeletionRequest.Builder}. */
public abstract class DeletionRequestBuilders {

  /** Creates and returns a new {@link DeletionRequest.Builder}. */
  public static DeletionRequest.Builder newBuilder() {
    // Each call returns a fresh builder, so callers never share builder state.
    return new DeletionRequest.Builder();
  }
}
