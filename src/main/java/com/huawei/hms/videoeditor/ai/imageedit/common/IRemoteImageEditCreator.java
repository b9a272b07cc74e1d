/*
 * Binder interface with a single call that asks the other side for a new image-edit delegate. Stub
 * is the receiving end: its onTransact handles code 1 by calling newRemoteImageEditDelegate and
 * writing back the delegate's binder. Callers get an instance through asInterface, which returns
 * the local Stub when the binder lives in this process and otherwise wraps it in a Proxy that
 * sends the call. When transact returns false and a default was installed with setDefaultImpl,
 * Proxy calls that default instead. Default returns null from both methods.
 */
package com.huawei.hms.videoeditor.ai.imageedit.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteImageEditCreator extends IInterface {


    public static abstract class Stub extends Binder implements IRemoteImageEditCreator {
        private static final String DESCRIPTOR = "com.huawei.hms.videoeditor.ai.imageedit.common.IRemoteImageEditCreator";

        /**
         * Proxy and onTransact must agree on this code, or the call falls through to Binder's own
         * handling.
         */
        static final int TRANSACTION_newRemoteImageEditDelegate = 1;


        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }


        public static IRemoteImageEditCreator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder is a Stub in this process, so calls go to it
            // directly without parceling.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IRemoteImageEditCreator)) {
                return new Proxy(obj);
            }
            return (IRemoteImageEditCreator) iInterface;
        }


        public IBinder asBinder() {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IRemoteImageEditDelegate delegate;
            if (code == TRANSACTION_newRemoteImageEditDelegate) {
                // Rejects a parcel that does not start with this interface's descriptor token,
                // which Proxy writes first.
                data.enforceInterface(DESCRIPTOR);
                delegate = newRemoteImageEditDelegate();
                reply.writeNoException();
                // A null delegate travels as a null binder, which
                // IRemoteImageEditDelegate.Stub.asInterface turns back into null on the caller's
                // side.
                reply.writeStrongBinder(delegate != null ? delegate.asBinder() : null);
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IRemoteImageEditCreator {
            /**
             * Static, so one default is shared by every Proxy of this interface.
             */
            public static IRemoteImageEditCreator sDefaultImpl;
            private IBinder mRemote;

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public IRemoteImageEditDelegate newRemoteImageEditDelegate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IRemoteImageEditDelegate delegate = null;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The reply is read when the call was handled or no default exists; only a
                    // false transact with a default set is redirected to the default.
                    if (this.mRemote.transact(Stub.TRANSACTION_newRemoteImageEditDelegate, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        delegate = IRemoteImageEditDelegate.Stub.asInterface(reply.readStrongBinder());
                        return delegate;
                    }
                    delegate = Stub.getDefaultImpl().newRemoteImageEditDelegate();
                    return delegate;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Works only once: returns false and keeps the current default if one is already set or
         * the argument is null.
         */
        public static boolean setDefaultImpl(IRemoteImageEditCreator iRemoteImageEditCreator) {
            if (Proxy.sDefaultImpl != null || iRemoteImageEditCreator == null) {
                return false;
            }
            Proxy.sDefaultImpl = iRemoteImageEditCreator;
            return true;
        }

        public static IRemoteImageEditCreator getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    IRemoteImageEditDelegate newRemoteImageEditDelegate() throws RemoteException;

    class Default implements IRemoteImageEditCreator {

        public IBinder asBinder() {
            return null;
        }

        public IRemoteImageEditDelegate newRemoteImageEditDelegate() throws RemoteException {
            return null;
        }
    }
}
