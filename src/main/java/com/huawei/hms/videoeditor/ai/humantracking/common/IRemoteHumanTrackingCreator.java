/*
 * Asks a service for a new human-tracking delegate over Binder and returns it. On the serving
 * side, a Stub subclass implements newRemoteHumanTrackingDelegate, and onTransact answers
 * transaction 1 by writing the delegate's binder into the reply. On the calling side, asInterface
 * returns either the local Stub or a Proxy that sends the call. Both sides check the same
 * descriptor token, and a fallback set once per process is used by the Proxy when the remote side
 * does not handle the call.
 */
package com.huawei.hms.videoeditor.ai.humantracking.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteHumanTrackingCreator extends IInterface {

    abstract class Stub extends Binder implements IRemoteHumanTrackingCreator {

        /**
         * The Proxy writes this token first, and enforceInterface checks it on arrival, so both
         * sides must hold the identical string.
         */
        private static final String DESCRIPTOR = "com.huawei.hms.videoeditor.ai.humantracking.common.IRemoteHumanTrackingCreator";

        static final int TRANSACTION_newRemoteHumanTrackingDelegate = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder lives in this process and implements this
         * interface, it returns that object, so calls skip parcelling. Otherwise it returns a
         * Proxy that forwards each call over the binder.
         */
        public static IRemoteHumanTrackingCreator asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IRemoteHumanTrackingCreator) {
                return (IRemoteHumanTrackingCreator) iInterface;
            }
            return new Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code is passed to Binder's default handling, except INTERFACE_TRANSACTION,
            // which is answered with the descriptor.
            if (code != TRANSACTION_newRemoteHumanTrackingDelegate) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString("com.huawei.hms.videoeditor.ai.humantracking.common.IRemoteHumanTrackingCreator");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.huawei.hms.videoeditor.ai.humantracking.common.IRemoteHumanTrackingCreator");
            IRemoteHumanTrackingDelegate delegate = newRemoteHumanTrackingDelegate();
            reply.writeNoException();
            // A null delegate is sent as a null binder, which asInterface on the caller turns back
            // into null.
            reply.writeStrongBinder(delegate != null ? delegate.asBinder() : null);
            return true;
        }

        private static class Proxy implements IRemoteHumanTrackingCreator {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.huawei.hms.videoeditor.ai.humantracking.common.IRemoteHumanTrackingCreator";
            }

            @Override
            public IRemoteHumanTrackingDelegate newRemoteHumanTrackingDelegate() throws RemoteException {
                IRemoteHumanTrackingDelegate delegate;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.videoeditor.ai.humantracking.common.IRemoteHumanTrackingCreator");
                    // If transact returns false and a fallback is installed, the fallback answers
                    // instead. Otherwise readException rethrows any exception the service wrote,
                    // and then the delegate binder is read and wrapped.
                    if (!this.mRemote.transact(Stub.TRANSACTION_newRemoteHumanTrackingDelegate, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        delegate = Stub.getDefaultImpl().newRemoteHumanTrackingDelegate();
                    } else {
                        reply.readException();
                        delegate = IRemoteHumanTrackingDelegate.Stub.asInterface(reply.readStrongBinder());
                    }
                    return delegate;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static IRemoteHumanTrackingCreator sDefaultImpl;
        }

        /**
         * Once a fallback is stored, any later call throws, whatever its argument. A null argument
         * returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(IRemoteHumanTrackingCreator impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IRemoteHumanTrackingCreator getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    IRemoteHumanTrackingDelegate newRemoteHumanTrackingDelegate() throws RemoteException;

    /**
     * No-op implementation that yields a null delegate and has no binder.
     */
    class Default implements IRemoteHumanTrackingCreator {
        @Override
        public IRemoteHumanTrackingDelegate newRemoteHumanTrackingDelegate() throws RemoteException {return null;}

        @Override
        public IBinder asBinder() {return null;}
    }
}
