/*
 * Defines a binder interface through which clients ask for an activity, broadcast or service to be
 * started on a peer device, each in a plain form, a form with an error callback intent, and a file
 * form that also takes a destination path and returns an int code. Stub is the receiving base
 * class: onTransact unpacks each parcel and dispatches to the abstract methods a subclass
 * implements. Proxy is the calling side: it writes the token and arguments in a fixed order, sends
 * a transaction code, then reads back an exception or result. Both sides must share descriptor,
 * codes and argument order.
 */
package com.lge.p2p;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * A public interface : IPeerContext - provide the set of API in supporting
 * connection for communicating between two or more peer devices.
 *
 */
public interface IPeerContext extends IInterface {
    // APIs
    /**
     * Constructs new PeerIntent instance.
     *
     * @return new PeerIntent instance
     */
    IPeerIntent newPeerIntent() throws RemoteException;

    /**
     * Sends an intent to the operating peer device to start an activity.
     *
     * @param intent Intent
     *
     * @throws RemoteException
     */
    void startActivityOnPeer(IPeerIntent intent) throws RemoteException;

    /**
     * Sends an intent to the operating peer device to start an activity. Also
     * registers a callback intent when peer to peer communication fails and
     * canceled.
     *
     * @param intent Intent
     * @param callbackIntent Intent
     *
     * @throws RemoteException
     */
    void startActivityOnPeerWithCallback(IPeerIntent intent,
                                         IPeerIntent callbackIntent) throws RemoteException;

    /**
     * Sends a file to the operating peer device and sends an intent to start an
     * activity with file information. Also registers a callback intent when
     * peer to peer communication fails and canceled.
     *
     * @param iFileData FileData Intent
     * @param callbackIntent Callback Intent
     * @param fileDestination Destination path
     * @return int : result code
     *
     * @throws RemoteException
     */
    int startActivityOnPeerWithFile(IPeerIntent iFileData,
                                    String fileDestination,
                                    IPeerIntent callbackIntent) throws RemoteException;

    /**
     * Sends an intent to the operating peer device to send a broadcast intent.
     *
     * @param intent
     *
     * @throws RemoteException
     */
    void sendBroadcastOnPeer(IPeerIntent intent) throws RemoteException;

    /**
     * Sends an intent to the operating peer device to send a broadcast intent.
     * Also registers a callback intent when peer to peer communication fails
     * and canceled.
     *
     * @param intent Intent
     * @param callbackIntent Intent
     *
     * @throws RemoteException
     */
    void sendBroadcastOnPeerWithCallback(IPeerIntent intent,
                                         IPeerIntent callbackIntent) throws RemoteException;

    /**
     * Sends a file to the operating peer device and sends an intent to send a
     * broadcast intent with file information. Also registers a callback intent
     * when peer to peer communication fails and canceled.
     *
     * @param iFileData FileData Intent
     * @param callbackIntent Callback Intent
     * @param fileDestination Destination path
     * @return int
     *
     * @throws RemoteException
     */
    int sendBroadcastOnPeerWithFile(IPeerIntent iFileData,
                                    String fileDestination,
                                    IPeerIntent callbackIntent) throws RemoteException;

    /**
     * Sends an intent to the operating peer device to start a service.
     *
     * @param intent
     *
     * @throws RemoteException
     */
    void startServiceOnPeer(IPeerIntent intent) throws RemoteException;

    /**
     * Sends an intent to the operating peer device to start a service. Also
     * registers a callback intent when peer to peer communication fails and
     * canceled.
     *
     * @param intent Intent
     * @param callbackIntent Intent
     *
     * @throws RemoteException
     */
    void startServiceOnPeerWithCallback(IPeerIntent intent,
                                        IPeerIntent callbackIntent) throws RemoteException;

    /**
     * Sends a file to the operating peer device and sends an intent to start a
     * service with file information. Also registers a callback intent when peer
     * to peer communication fails and canceled.
     *
     * @param iFileData FileData Intent
     * @param callbackIntent Callback Intent
     * @param fileDestination Destination path
     * @return int
     *
     * @throws RemoteException
     */
    int startServiceOnPeerWithFile(IPeerIntent iFileData,
                                   String fileDestination,
                                   IPeerIntent callbackIntent) throws RemoteException;

    // Inner Classes
    abstract class Stub extends Binder implements IPeerContext {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * onTransact; it is also the key used by attachInterface and queryLocalInterface, so both
         * sides must use the identical string.
         */
        private static final String DESCRIPTOR = "com.lge.p2p.IPeerContext";

        /**
         * Transaction codes are offsets from IBinder.FIRST_CALL_TRANSACTION, which is 1, so
         * newPeerIntent is code 1 and startServiceOnPeerWithFile at offset 9 is code 10. Proxy
         * sends and onTransact switches on these same constants, so renumbering one side alone
         * would route calls to the wrong method.
         */
        static final int TRANSACTION_newPeerIntent = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startActivityOnPeer = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startActivityOnPeerWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_startActivityOnPeerWithFile = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_sendBroadcastOnPeer = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_sendBroadcastOnPeerWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_sendBroadcastOnPeerWithFile = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_startServiceOnPeer = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_startServiceOnPeerWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_startServiceOnPeerWithFile = (IBinder.FIRST_CALL_TRANSACTION + 9);

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder
         * returns it, which lets asInterface skip the Proxy for callers in the same process.
         */
        public Stub() {
            attachInterface(this, Stub.DESCRIPTOR);
        }

        /**
         * Turns a received binder into a usable IPeerContext. Null stays null, a binder whose
         * local interface is already an IPeerContext is returned directly, and any other binder is
         * wrapped in a new Proxy that marshals each call.
         */
        public static IPeerContext asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);

            // A local interface registered under this descriptor but of another type falls through
            // to the Proxy wrapper.
            if (iin != null && iin instanceof IPeerContext) {
                return (IPeerContext) iin;
            }

            return new Proxy(obj);
        }

        /**
         * The stub is itself the binder, so passing it through a Parcel hands out this object;
         * Proxy.asBinder returns the remote handle it wraps instead.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code first checks the interface token, reads arguments in exactly the order
         * the matching Proxy method wrote them, and calls the abstract method. It then writes
         * writeNoException followed by any return value. Returning true marks the code as handled.
         * If the called method throws, control leaves before writeNoException and nothing more is
         * written here.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            boolean result = false;

            switch (code) {
                // This is the descriptor query: it needs no token check and answers with
                // DESCRIPTOR alone.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(Stub.DESCRIPTOR);

                    result = true;
                    break;
                }

                case TRANSACTION_newPeerIntent: {
                    // enforceInterface throws SecurityException when the caller's leading token
                    // differs from DESCRIPTOR, so a parcel meant for another interface never
                    // reaches the implementation.
                    data.enforceInterface(Stub.DESCRIPTOR);

                    IPeerIntent _result = newPeerIntent();

                    reply.writeNoException();

                    // The new object goes back as a binder reference, not as data; a null result
                    // is sent as a null binder rather than failing on asBinder.
                    reply.writeStrongBinder((_result != null) ? (_result.asBinder())
                            : null);

                    result = true;
                    break;
                }

                case TRANSACTION_startActivityOnPeer: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    // The intent travels as a binder and is turned back into an IPeerIntent by
                    // IPeerIntent.Stub.asInterface; a null binder, which Proxy writes for a null
                    // intent, is handed to that call as is.
                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    startActivityOnPeer(_arg0);

                    reply.writeNoException();

                    result = true;
                    break;
                }

                case TRANSACTION_startActivityOnPeerWithCallback: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    // Two binders are read in write order: first the main intent, then the
                    // callback intent. Proxy may have sent either one as null.
                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent _arg1 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    startActivityOnPeerWithCallback(_arg0, _arg1);

                    reply.writeNoException();

                    result = true;
                    break;
                }

                case TRANSACTION_startActivityOnPeerWithFile: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    // File variants put a string between the two binders; reading the destination
                    // before the first binder or after the second would shift every later read.
                    String _arg1 = data.readString();
                    IPeerIntent _arg2 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    // The int result is written after writeNoException, matching Proxy, which
                    // calls readException and then readInt.
                    int _result = startActivityOnPeerWithFile(_arg0, _arg1,
                            _arg2);

                    reply.writeNoException();

                    reply.writeInt(_result);

                    result = true;
                    break;
                }

                // The broadcast and service cases repeat the layouts of the activity cases
                // exactly; only the transaction code and the method called differ.
                case TRANSACTION_sendBroadcastOnPeer: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    sendBroadcastOnPeer(_arg0);

                    reply.writeNoException();

                    result = true;
                    break;
                }

                case TRANSACTION_sendBroadcastOnPeerWithCallback: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent _arg1 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    sendBroadcastOnPeerWithCallback(_arg0, _arg1);

                    reply.writeNoException();

                    result = true;
                    break;
                }

                case TRANSACTION_sendBroadcastOnPeerWithFile: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    IPeerIntent _arg2 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    int _result = sendBroadcastOnPeerWithFile(_arg0, _arg1,
                            _arg2);

                    reply.writeNoException();

                    reply.writeInt(_result);

                    result = true;
                    break;
                }

                case TRANSACTION_startServiceOnPeer: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    startServiceOnPeer(_arg0);

                    reply.writeNoException();

                    result = true;
                    break;
                }

                case TRANSACTION_startServiceOnPeerWithCallback: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent _arg1 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    startServiceOnPeerWithCallback(_arg0, _arg1);

                    reply.writeNoException();

                    result = true;
                    break;
                }

                case TRANSACTION_startServiceOnPeerWithFile: {
                    data.enforceInterface(Stub.DESCRIPTOR);

                    IPeerIntent _arg0 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    IPeerIntent _arg2 = IPeerIntent.Stub.asInterface(data.readStrongBinder());

                    int _result = startServiceOnPeerWithFile(_arg0, _arg1,
                            _arg2);

                    reply.writeNoException();

                    reply.writeInt(_result);

                    result = true;
                    break;
                }

                // Codes not listed here go to Binder.onTransact, which handles the framework's own
                // codes and returns false for any other.
                default:
                    result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        private static class Proxy implements IPeerContext {
            /**
             * Handle to the remote Stub, set once in the constructor; every call goes through its
             * transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the wrapped remote handle, not this proxy, so writing the proxy into another
             * Parcel sends the original binder.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * The same token the stub checks, exposed for callers that need the descriptor of this
             * proxy.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public IPeerIntent newPeerIntent() throws RemoteException {
                // Both parcels come from the framework pool and must be recycled after use; the
                // reply is needed even for calls that return nothing, because it carries the
                // exception status.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IPeerIntent _result;

                // A RemoteException from transact, or an exception rethrown by readException,
                // skips the result read and the return, but finally still recycles both parcels.
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_newPeerIntent, _data,
                            _reply, 0);

                    _reply.readException();

                    // The reply holds only the binder that onTransact wrote after the no-exception
                    // marker; it is read after readException so the parcel position lines up.
                    _result = IPeerIntent.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }

                return _result;
            }

            public void startActivityOnPeer(IPeerIntent intent)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    // Only the binder of the intent is written, so the receiving side gets a
                    // reference to the same object rather than a copy of its fields; a null intent
                    // becomes a null binder.
                    _data.writeStrongBinder((intent != null) ? (intent.asBinder())
                            : null);

                    // Flags 0 makes this a two-way call: the calling thread blocks until the stub
                    // has run startActivityOnPeer and filled _reply.
                    mRemote.transact(Stub.TRANSACTION_startActivityOnPeer,
                            _data, _reply, 0);

                    // This rethrows an exception that the stub side recorded in the reply; without
                    // it, such a failure would pass unnoticed by the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }
            }

            public void startActivityOnPeerWithCallback(IPeerIntent intent,
                                                        IPeerIntent callbackIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    // The main intent is written before the callback intent, the order in which
                    // onTransact reads them back; swapping the two writes would make the main
                    // intent arrive as the callback.
                    _data.writeStrongBinder((intent != null) ? (intent.asBinder())
                            : null);
                    _data.writeStrongBinder((callbackIntent != null)
                            ? (callbackIntent.asBinder())
                            : null);

                    mRemote.transact(Stub.TRANSACTION_startActivityOnPeerWithCallback,
                            _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }
            }

            /**
             * Returns the int that the implementation placed in the reply; what each code means is
             * decided by the implementation, not here.
             */
            public int startActivityOnPeerWithFile(IPeerIntent iFileData,
                                                   String fileDestination,
                                                   IPeerIntent callbackIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    // The argument layout is token, file-data binder, destination string, callback
                    // binder. writeString accepts null, so a null destination reaches the stub as
                    // null.
                    _data.writeStrongBinder((iFileData != null)
                            ? (iFileData.asBinder())
                            : null);
                    _data.writeString(fileDestination);
                    _data.writeStrongBinder((callbackIntent != null)
                            ? (callbackIntent.asBinder())
                            : null);

                    mRemote.transact(Stub.TRANSACTION_startActivityOnPeerWithFile,
                            _data, _reply, 0);

                    _reply.readException();

                    // readInt must follow readException: when the stub threw, the reply holds an
                    // exception record instead of the int, and this line is never reached.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }

                return _result;
            }

            /**
             * This has the same shape as startActivityOnPeer; the transaction code alone tells the
             * stub which method to run, since the payload layout is identical.
             */
            public void sendBroadcastOnPeer(IPeerIntent intent)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    _data.writeStrongBinder((intent != null) ? (intent.asBinder())
                            : null);

                    mRemote.transact(Stub.TRANSACTION_sendBroadcastOnPeer,
                            _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }
            }

            /**
             * This uses the two-binder layout shared with the activity and service callback calls;
             * a null callbackIntent is sent as a null binder.
             */
            public void sendBroadcastOnPeerWithCallback(IPeerIntent intent,
                                                        IPeerIntent callbackIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    _data.writeStrongBinder((intent != null) ? (intent.asBinder())
                            : null);
                    _data.writeStrongBinder((callbackIntent != null)
                            ? (callbackIntent.asBinder())
                            : null);

                    mRemote.transact(Stub.TRANSACTION_sendBroadcastOnPeerWithCallback,
                            _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }
            }

            /**
             * The layout matches startActivityOnPeerWithFile. _result is assigned only on the
             * normal path, and any exception leaves through finally without reaching the return.
             */
            public int sendBroadcastOnPeerWithFile(IPeerIntent iFileData,
                                                   String fileDestination,
                                                   IPeerIntent callbackIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    _data.writeStrongBinder((iFileData != null)
                            ? (iFileData.asBinder())
                            : null);
                    _data.writeString(fileDestination);
                    _data.writeStrongBinder((callbackIntent != null)
                            ? (callbackIntent.asBinder())
                            : null);

                    mRemote.transact(Stub.TRANSACTION_sendBroadcastOnPeerWithFile,
                            _data, _reply, 0);

                    _reply.readException();

                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }

                return _result;
            }

            /**
             * This blocks like the other calls even though nothing is returned; the otherwise
             * empty reply still carries the exception status read below.
             */
            public void startServiceOnPeer(IPeerIntent intent)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    _data.writeStrongBinder((intent != null) ? (intent.asBinder())
                            : null);

                    mRemote.transact(Stub.TRANSACTION_startServiceOnPeer,
                            _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }
            }

            /**
             * The order of the two writeStrongBinder calls is the contract with the
             * TRANSACTION_startServiceOnPeerWithCallback case in onTransact.
             */
            public void startServiceOnPeerWithCallback(IPeerIntent intent,
                                                       IPeerIntent callbackIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    _data.writeStrongBinder((intent != null) ? (intent.asBinder())
                            : null);
                    _data.writeStrongBinder((callbackIntent != null)
                            ? (callbackIntent.asBinder())
                            : null);

                    mRemote.transact(Stub.TRANSACTION_startServiceOnPeerWithCallback,
                            _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }
            }

            /**
             * This is the last file variant, at offset 9; a new method needs a new offset appended
             * on both sides so that existing codes keep their values.
             */
            public int startServiceOnPeerWithFile(IPeerIntent iFileData,
                                                  String fileDestination,
                                                  IPeerIntent callbackIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);

                    _data.writeStrongBinder((iFileData != null)
                            ? (iFileData.asBinder())
                            : null);
                    _data.writeString(fileDestination);
                    _data.writeStrongBinder((callbackIntent != null)
                            ? (callbackIntent.asBinder())
                            : null);

                    mRemote.transact(Stub.TRANSACTION_startServiceOnPeerWithFile,
                            _data, _reply, 0);

                    _reply.readException();

                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();

                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
