package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.Parcel;

/** Stand-in for the ad SDK's Parcel helpers that o00 calls. */
public class qn {
  private qn() {}

  /** Writes the interface's binder (or null) into the parcel. */
  public static void f(Parcel parcel, IInterface value) {
    parcel.writeStrongBinder(value == null ? null : value.asBinder());
  }

  /** Reads a boolean written as an int. */
  public static boolean g(Parcel parcel) {
    return parcel.readInt() != 0;
  }
}
