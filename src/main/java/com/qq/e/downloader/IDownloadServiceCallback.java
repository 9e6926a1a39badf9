/*
 * Defines the binder callback a download service uses to report a package's download events to a
 * client: start, progress, pause, cancel, completion and error. Stub.asInterface gives the
 * receiver's own object in the same process, or a Proxy2 across processes; Proxy2 packs each event
 * into a Parcel, and the receiver's onTransact unpacks it and calls the matching method. Unlike
 * the service calls, each event is a blocking transaction, so the sender waits until the
 * receiver's method returns and gets back any exception the receiver recorded in the reply.
 */
package com.qq.e.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadServiceCallback extends IInterface {
  public static abstract class Stub extends Binder implements IDownloadServiceCallback {
    /**
     * Sender-side object that encodes each event as a transaction on remote, using the same codes
     * and argument order that onTransact reads.
     */
    private static class Proxy2 implements IDownloadServiceCallback {
      private IBinder remote;

      Proxy2(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onStart(String pkgName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);

          // Flags 0 blocks until the receiver has run onStart and written its reply header.
          remote.transact(START_TRANSACTION, data, reply, 0);
          // Rethrows on the sender any exception the receiver recorded in the reply.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onProgress(String pkgName, long receivedBytes, long totalBytes)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);
          // Received bytes go before total bytes, and onTransact reads the two longs in the same
          // order; swapping either side would swap the values, so 512 of 2048 would arrive as 2048
          // of 512.
          data.writeLong(receivedBytes);
          data.writeLong(totalBytes);

          remote.transact(PROGRESS_TRANSACTION, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onPause(String pkgName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);

          remote.transact(PAUSE_TRANSACTION, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onCancel(String pkgName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);

          remote.transact(CANCEL_TRANSACTION, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onComplete(String pkgName, String localPath) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);
          data.writeString(localPath);

          remote.transact(COMPLETE_TRANSACTION, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onError(String pkgName, int errorCode, String msg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkgName);
          // Field order is name, code, message, matching the string, int, string reads in
          // onTransact.
          data.writeInt(errorCode);
          data.writeString(msg);

          remote.transact(ERROR_TRANSACTION, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

    }

    private static final String DESCRIPTOR = "com.qq.e.downloader.IDownloadServiceCallback";

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1: start 1, progress 2, pause 3,
     * cancel 4, complete 5, error 6; they are declared out of order, but every value is distinct.
     */
    static final int START_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
    public static final int PAUSE_TRANSACTION = START_TRANSACTION + 2;
    public static final int CANCEL_TRANSACTION = START_TRANSACTION + 3;

    public static final int COMPLETE_TRANSACTION = START_TRANSACTION + 4;

    public static final int ERROR_TRANSACTION = START_TRANSACTION + 5;

    public static final int PROGRESS_TRANSACTION = START_TRANSACTION + 1;
    public Stub() {
      // Attaching under DESCRIPTOR lets asInterface in the same process find this object and skip
      // marshalling.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null, which is how a null callback sent through
     * IDownloadService.register arrives; a local object is returned directly; any other binder is
     * wrapped in a Proxy2.
     */
    public static IDownloadServiceCallback asInterface(IBinder obj) {
      IDownloadServiceCallback ret2;
      if (obj == null) {
        ret2 = null;
      } else {
        IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && (iInterface instanceof IDownloadServiceCallback)) {
          ret2 = (IDownloadServiceCallback) iInterface;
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
      boolean ret = true;
      // Each event case checks the interface token, reads arguments in write order and calls the
      // method, then writes the empty success header that the proxy's readException consumes; if
      // the method throws, that write is skipped.
      switch (code) {
      case START_TRANSACTION: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        this.onStart(_arg0);
        reply.writeNoException();
        break;
      }
      case PROGRESS_TRANSACTION: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        long _arg1 = data.readLong();
        long _arg2 = data.readLong();

        this.onProgress(_arg0, _arg1, _arg2);
        reply.writeNoException();
        break;
      }
      case PAUSE_TRANSACTION: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        this.onPause(_arg0);
        reply.writeNoException();
        break;
      }
      case CANCEL_TRANSACTION: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();

        this.onCancel(_arg0);
        reply.writeNoException();
        break;
      }
      case COMPLETE_TRANSACTION: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        String _arg1 = data.readString();

        this.onComplete(_arg0, _arg1);
        reply.writeNoException();
        break;
      }
      case ERROR_TRANSACTION: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        int _arg1 = data.readInt();
        String _arg2 = data.readString();

        this.onError(_arg0, _arg1, _arg2);
        reply.writeNoException();
        break;
      }
      // This code is answered with the descriptor alone, without a token check.
      case 1598968902:
        reply.writeString(DESCRIPTOR);
        break;

      default:
        // Unmatched codes fall through to Binder's default handling, and its result is returned.
        ret = super.onTransact(code, data, reply, flags);
      }
      return ret;
    }
  }

  public void onStart(String pkgName) throws RemoteException;

  public void onProgress(String pkgName, long receivedBytes, long totalBytes)
      throws RemoteException;

  public void onPause(String pkgName) throws RemoteException;

  public void onCancel(String pkgName) throws RemoteException;

  public void onComplete(String pkgName, String localPath) throws RemoteException;

  public void onError(String pkgName, int errorCode, String msg) throws RemoteException;
}
