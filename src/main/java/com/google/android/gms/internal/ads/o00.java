/*
 * Binder proxy for the IShouldDelayBannerRenderingListener descriptor. zze packs its argument with
 * qn.f, sends transaction 2 through M, reads the boolean with qn.g, then recycles the reply.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;

public final class o00 extends on
    implements q00 {
  o00(IBinder impl) {
    super(impl, "com.google.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener");
  }

  @Override
  public final boolean zze(b3.a_2 onUi) {
    Parcel data = A();
    qn.f(data, onUi);
    Parcel reply = M(2, data);
    boolean shouldDelay = qn.g(reply);
    reply.recycle();
    return shouldDelay;
  }
}
