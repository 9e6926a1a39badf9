/*
 * Binder interface for a TTS service. TtsServiceStub registers itself under a fixed descriptor
 * string. asInterface turns an IBinder into an ITtsService: it returns the local stub when the
 * binder lives in the same process, and otherwise wraps the binder in TtsServiceProxy, whose
 * asBinder hands back the remote binder. onTransact answers one transaction code by writing the
 * descriptor and passes every other code to Binder.
 */
package com.qq.reader.plugin.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITtsService extends IInterface {
    static abstract class TtsServiceStub extends Binder
            implements ITtsService {

        public TtsServiceStub() {
            attachInterface(this, "com.qq.reader.plugin.tts.ITtsFakeService");
        }

        /**
         * Returns null for a null binder. queryLocalInterface only finds an object registered
         * under the same descriptor, so this string must match the one used in the constructor.
         */
        public static ITtsService asInterface(IBinder paramIBinder) {
            if (paramIBinder == null)
                return null;
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.qq.reader.plugin.tts.ITtsFakeService");
            if ((localIInterface != null) && ((localIInterface instanceof ITtsService)))
                return (ITtsService) localIInterface;
            return new ITtsService.TtsServiceStub.TtsServiceProxy(paramIBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            switch (paramInt1) {

                case 1598968902:
                    paramParcel2.writeString("com.qq.reader.plugin.tts.ITtsFakeService");
                    return true;

            }
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }

        private static class TtsServiceProxy
                implements ITtsService {
            private IBinder remote;

            TtsServiceProxy(IBinder paramIBinder) {
                this.remote = paramIBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

}
