/*
 * Defines the binder contract a client uses to drive a download service by package name: start,
 * pause, resume, cancel, query, register and unregister. Stub.asInterface gives back the service's
 * own Stub in the same process, or a Proxy2 that packs each call into a Parcel across processes.
 * The service extends Stub, whose onTransact unpacks the same layout and dispatches by transaction
 * code. Only query waits for a reply; every other proxy call is sent one-way.
 */
package com.qq.e.downloader;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
  public static abstract class Stub extends Binder implements
      IDownloadService {
    /**
     * Client-side object that turns each method call into a binder transaction on remote; its
     * codes and write order must mirror onTransact exactly.
     */
    private static class Proxy2 implements IDownloadService {
      private IBinder remote;

      Proxy2(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void start(String pkgName, Bundle params) throws RemoteException {
        // Parcel layout is the interface token, the package name, then a 1/0 marker, with the
        // Bundle only after a 1; start("a", null) sends the token, "a" and 0, and the receiver
        // rebuilds params as null.
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);
          if (params != null) {
            data.writeInt(1);
            params.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // One-way with no reply parcel: transact returns without waiting for the service, so
          // nothing the service throws comes back to this caller.
          remote.transact(1, data, null,
              IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public void pause(String pkgName) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);

          remote.transact(2, data, null,
              IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public void resume(String pkgName) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);

          remote.transact(3, data, null,
              IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public void cancel(String pkgName) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);

          remote.transact(4, data, null,
              IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public Bundle query(String pkgName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);

          remote.transact(5, data, reply, 0);
          // The blocking transact with flags 0 has filled reply by now; this rethrows any
          // exception the service recorded, otherwise the 1/0 marker and the Bundle follow.
          reply.readException();
          return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply)
              : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void register(String pkgName, IDownloadServiceCallback callback)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);
          // A null callback is sent as a null binder, which onTransact turns back into a null
          // callback through asInterface.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          remote.transact(6, data, null,
              IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public void unregister(String pkgName, IDownloadServiceCallback callback)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          remote.transact(7, data, null,
              IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

    }

    /**
     * Written as the token before every call and checked by enforceInterface on receipt, so a
     * parcel meant for another interface is refused.
     */
    private static final String DESCRIPTOR = "com.qq.e.downloader.IDownloadService";

    public Stub() {
      // Registers this object under DESCRIPTOR so queryLocalInterface on it returns the object
      // itself within the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder local to this process yields the implementation directly,
     * so calls skip marshalling; any other binder is wrapped in a Proxy2.
     */
    public static IDownloadService asInterface(IBinder obj) {
      IDownloadService ret2;
      if (obj == null) {
        ret2 = null;
      } else {
        IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && (iInterface instanceof IDownloadService)) {
          ret2 = (IDownloadService) iInterface;
        } else {
          ret2 = new Proxy2(obj);
        }
      }
      return ret2;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      Bundle _result;
      _result = null;
      boolean ret = true;
      // Codes 1 to 7 match the Proxy2 methods in the order start, pause, resume, cancel, query,
      // register, unregister; each case first checks the token, then reads arguments in the order
      // they were written.
      switch (code) {
      case 1: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        Bundle _arg1;
        if (data.readInt() != 0) {
          _arg1 = Bundle.CREATOR.createFromParcel(data);
        } else {
          _arg1 = null;
        }
        this.start(_arg0, _arg1);

        break;
      }
      case 2: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        this.pause(_arg0);

        break;
      }
      case 3: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        this.resume(_arg0);

        break;
      }
      case 4: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        this.cancel(_arg0);

        break;
      }
      case 5: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        // Only query writes a reply: writeNoException comes before the marker and Bundle so the
        // proxy's readException finds its header first.
        _result = this.query(_arg0);
        reply.writeNoException();
        if (_result != null) {
          reply.writeInt(1);
          _result.writeToParcel(reply, 1);
        } else {
          reply.writeInt(0);
        }

        break;
      }
      case 6: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        this.register(_arg0, IDownloadServiceCallback.Stub
            .asInterface(data.readStrongBinder()));
        break;
      }
      case 7: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        this.unregister(_arg0,
            IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));

        break;
      }
      // This code is answered by writing the descriptor into reply, with no token check.
      case 1598968902:
        reply.writeString(DESCRIPTOR);
        break;

      default:
        // Unknown codes go to Binder's default handling, whose result is returned as whether the
        // code was handled.
        ret = super.onTransact(code, data, reply, flags);
      }
      return ret;
    }
  }

  public void start(String pkgName, Bundle params) throws RemoteException;

  public void register(String pkgName, IDownloadServiceCallback callback) throws RemoteException;

  public void unregister(String pkgName, IDownloadServiceCallback callback) throws RemoteException;

  public void pause(String pkgName) throws RemoteException;

  public void resume(String pkgName) throws RemoteException;

  public void cancel(String pkgName) throws RemoteException;

  public Bundle query(String pkgName) throws RemoteException;
}
