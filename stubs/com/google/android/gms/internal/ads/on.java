package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the ad SDK's base binder proxy that o00 extends: a remote IBinder and the
 * interface descriptor it is called under.
 */
public class on implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected on(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  /** A new request parcel holding the interface token. */
  protected final Parcel A() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  /** Sends the request (and recycles it); returns the reply, whose reader recycles it. */
  protected final Parcel M(int code, Parcel data) {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      reply.readException();
      return reply;
    } catch (RemoteException | RuntimeException e) {
      reply.recycle();
      throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    } finally {
      data.recycle();
    }
  }
}
