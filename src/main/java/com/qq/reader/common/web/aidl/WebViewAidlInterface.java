/*
 * Defines a Binder contract for controlling and querying a web view from another process. The
 * nested Stub receives each transaction and checks the caller's interface token. It then reads the
 * arguments from the data parcel in declared order and calls the matching abstract method, which a
 * subclass implements. Finally it writes a no-exception marker and any result to the reply. Codes
 * 1 to 22 each map to one method, and booleans cross the boundary as ints.
 */
package com.qq.reader.common.web.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WebViewAidlInterface extends IInterface {

    void setPageTitle(String title) throws RemoteException;

    void setCacheEnabled(boolean enabled) throws RemoteException;

    void setUrl(String url) throws RemoteException;

    void setItem(int index, String value) throws RemoteException;

    void reportEvent(String event, int type, String extra) throws RemoteException;

    String getItem(int index) throws RemoteException;

    void setExtra(int type, String key, String value) throws RemoteException;

    void setScrollEnabled(boolean enabled) throws RemoteException;

    /**
     * Callers must write the arguments in exactly this order (String, long, long, String, String,
     * String, long, String, String, String, long, String, int, int), because case 14 reads them
     * back positionally.
     */
    void reportStatistics(String event, long startTime, long endTime, String category, String label, String value, long duration, String page, String source, String extra, long timestamp, String tag, int type, int result) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    boolean checkPermission(String permission) throws RemoteException;

    String getCookie() throws RemoteException;

    String getUserAgent() throws RemoteException;

    String getCurrentUrl() throws RemoteException;

    boolean isLoggedIn() throws RemoteException;

    boolean canGoForward() throws RemoteException;

    boolean canGoBack() throws RemoteException;

    int getProgress() throws RemoteException;

    int getCount() throws RemoteException;

    String getTitle() throws RemoteException;

    boolean isLoading() throws RemoteException;

    void setFullscreen(boolean fullscreen) throws RemoteException;

    /**
     * Subclasses supply the real behaviour of each interface method; the Stub itself only
     * unmarshals requests and marshals replies.
     */
    abstract class Stub extends Binder implements WebViewAidlInterface {
        public Stub() {
            // Registering the descriptor lets Binder's queryLocalInterface hand back this object
            // directly to callers in the same process, skipping parceling.
            this.attachInterface(this, "com.qq.reader.common.web.aidl.IWebViewAidlInterface");
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself rather than a wrapped object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes are positional identifiers shared with the calling side, so renumbering a case
            // or reassigning it to another method breaks every caller using the old mapping.
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException when the token the caller wrote
                    // does not match this descriptor, so the method below is never reached with a
                    // mismatched contract.
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    String title = this.getTitle();
                    // The no-exception marker must come before the result, because the caller
                    // reads an exception header first and only then the payload.
                    reply.writeNoException();
                    reply.writeString(title);
                    return true;
                case 2:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    boolean loading = this.isLoading();
                    reply.writeNoException();
                    // Booleans are sent as 1 or 0, so a caller reads a nonzero int back as true.
                    reply.writeInt(loading ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    // Any nonzero int counts as true; for example, 2 enables fullscreen just as 1
                    // does, and only 0 disables it.
                    this.setFullscreen(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    int count = this.getCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                case 5:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    int progress = this.getProgress();
                    reply.writeNoException();
                    reply.writeInt(progress);
                    return true;
                case 6:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    boolean back = this.canGoBack();
                    reply.writeNoException();
                    reply.writeInt(back ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    boolean forward = this.canGoForward();
                    reply.writeNoException();
                    reply.writeInt(forward ? 1 : 0);
                    return true;
                case 8:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    boolean loggedIn = this.isLoggedIn();
                    reply.writeNoException();
                    reply.writeInt(loggedIn ? 1 : 0);
                    return true;
                case 9:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    this.setCacheEnabled(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    String currentUrl = this.getCurrentUrl();
                    reply.writeNoException();
                    reply.writeString(currentUrl);
                    return true;
                case 11:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    String userAgent = this.getUserAgent();
                    reply.writeNoException();
                    reply.writeString(userAgent);
                    return true;
                case 12:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    String cookie = this.getCookie();
                    reply.writeNoException();
                    reply.writeString(cookie);
                    return true;
                case 13:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    // Only one string is read as the permission to check, and the boolean answer
                    // goes back as 1 or 0.
                    boolean permitted = this.checkPermission(data.readString());
                    reply.writeNoException();
                    reply.writeInt(permitted ? 1 : 0);
                    return true;
                case 14:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    // Java evaluates arguments left to right, so each read consumes the next
                    // parcel field in turn. Swapping two reads of the same type would silently
                    // pass values to the wrong parameters, while a type mismatch would misalign
                    // everything after it.
                    this.reportStatistics(data.readString(), data.readLong(), data.readLong(), data.readString(), data.readString(), data.readString(), data.readLong(), data.readString(), data.readString(), data.readString(), data.readLong(), data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 15:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    this.setScrollEnabled(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    // Reads the int type first, then key, then value; the caller must write them
                    // in that same order.
                    this.setExtra(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 17:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    // The index is passed unchecked to getItem, so the implementation decides what
                    // a negative or too-large index returns.
                    String item = this.getItem(data.readInt());
                    reply.writeNoException();
                    reply.writeString(item);
                    return true;
                case 18:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    this.reportEvent(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 19:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    // The index is read before the value, matching setItem's parameter order.
                    this.setItem(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 20:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    this.setUrl(data.readString());
                    reply.writeNoException();
                    return true;
                case 21:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    // The mode int is forwarded as-is with no range check here.
                    this.setMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 22:
                    data.enforceInterface("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    this.setPageTitle(data.readString());
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    reply.writeString("com.qq.reader.common.web.aidl.IWebViewAidlInterface");
                    // No token check or no-exception marker is written here; the reply carries
                    // only the descriptor string, which the probing caller reads directly.
                    return true;
                default:
                    // Codes outside 1 to 22 fall back to Binder's default handling, which returns
                    // false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
