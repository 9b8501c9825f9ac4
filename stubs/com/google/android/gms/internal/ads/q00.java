package com.google.android.gms.internal.ads;

import android.os.IInterface;

/** Stand-in for the ad SDK's interface that o00 implements: asks whether to delay rendering a banner. */
public interface q00 extends IInterface {
  boolean zze(b3.a_2 onUi);
}
