/*
 * A Binder interface through which another process reads and changes app state. It covers game
 * download progress and state by URL, session values and tokens, login mode, state and logout,
 * network and device info, a game red-tip flag and reading-gene text. Stub is the receiving side:
 * a subclass supplies the methods, and onTransact unpacks each call, writes the no-exception
 * marker and then the result.
 */
package com.qq.reader.common.web.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the game pages' process asks the app through Binder (GameAidlService): download state of a
 * game, the login and its tokens, the device and the network, the game red tip and the reading
 * gene.
 */
public interface GameAidl extends IInterface {

    /**
     * Download queries are keyed by the download URL string; what the int values mean is left to
     * the implementation.
     */
    int getDownloadProgress(String url) throws RemoteException;

    int getDownloadState(String url) throws RemoteException;

    String getSearchHistoryPath() throws RemoteException;

    String getSessionKey() throws RemoteException;

    String getUid() throws RemoteException;

    String getOpenId() throws RemoteException;

    String getAccessToken() throws RemoteException;

    String getLoginToken() throws RemoteException;

    int getAppVersionCode() throws RemoteException;

    int getLoginStatus() throws RemoteException;

    int getLoginTypeCode() throws RemoteException;

    void setLoginMode(int mode) throws RemoteException;

    void setLoginState(int state) throws RemoteException;

    boolean isLoggedIn() throws RemoteException;

    void logout() throws RemoteException;

    boolean isNetworkConnected() throws RemoteException;

    boolean hasGameRedTip() throws RemoteException;

    void clearGameRedTip() throws RemoteException;

    String getReadingGene() throws RemoteException;

    String getNetworkInfo() throws RemoteException;

    String getDeviceInfo() throws RemoteException;

    /**
     * Receiving side: transaction codes 1 to 21 are the methods above in their order; the
     * arguments and answers travel as ints (booleans 1 or 0) and strings.
     */
    abstract class Stub extends Binder implements GameAidl {
        /**
         * Must equal the interface token the caller writes; enforceInterface compares the two on
         * each transaction.
         */
        public static final String DESCRIPTOR = "com.qq.reader.common.web.aidl.GameAidl";

        public Stub() {
            // Registering under DESCRIPTOR lets a caller in the same process get this object back
            // directly through queryLocalInterface, without marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query, so it is answered before
            // the range check and carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 21 go to Binder's default handling.
            if (code < 1 || code > 21) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller wrote a different token, so no argument is
            // read before this check passes.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    // Reads must match the caller's writes in order and type: one string URL here.
                    int progress = getDownloadProgress(data.readString());
                    // The no-exception marker comes before the result so that the proxy's
                    // readException succeeds before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(progress);
                    return true;
                case 2:
                    int state = getDownloadState(data.readString());
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case 9:
                    int versionCode = getAppVersionCode();
                    reply.writeNoException();
                    reply.writeInt(versionCode);
                    return true;
                case 10:
                    int loginStatus = getLoginStatus();
                    reply.writeNoException();
                    reply.writeInt(loginStatus);
                    return true;
                case 11:
                    int loginType = getLoginTypeCode();
                    reply.writeNoException();
                    reply.writeInt(loginType);
                    return true;
                case 12:
                    // The int argument is read before the call; case 13 follows the same pattern
                    // for setLoginState.
                    setLoginMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 13:
                    setLoginState(data.readInt());
                    reply.writeNoException();
                    return true;
                case 14:
                    boolean loggedIn = isLoggedIn();
                    reply.writeNoException();
                    // Booleans cross as ints, 1 for true and 0 for false, so the caller reads an
                    // int and compares it with 0.
                    reply.writeInt(loggedIn ? 1 : 0);
                    return true;
                case 15:
                    // A void call replies with only the no-exception marker.
                    logout();
                    reply.writeNoException();
                    return true;
                case 16:
                    boolean connected = isNetworkConnected();
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case 17:
                    boolean redTip = hasGameRedTip();
                    reply.writeNoException();
                    reply.writeInt(redTip ? 1 : 0);
                    return true;
                case 18:
                    clearGameRedTip();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes 3 to 8 and 19 to 21 each return one string; the chain picks the
                    // method, so code 5 calls getUid, and code 21 falls through to getDeviceInfo.
                    String text = code == 3 ? getSearchHistoryPath() : code == 4 ? getSessionKey() : code == 5 ? getUid()
                            : code == 6 ? getOpenId() : code == 7 ? getAccessToken() : code == 8 ? getLoginToken()
                            : code == 19 ? getReadingGene() : code == 20 ? getNetworkInfo() : getDeviceInfo();
                    reply.writeNoException();
                    reply.writeString(text);
                    return true;
            }
        }
    }
}
