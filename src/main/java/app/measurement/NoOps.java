package app.measurement;

/** Provides a method that does nothing. */
public abstract class NoOps {

  /** A method that does nothing. */
  public static void run() {
    // No op
  }
}
