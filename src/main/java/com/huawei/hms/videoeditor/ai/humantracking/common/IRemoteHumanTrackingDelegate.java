/*
 * Defines the Binder interface for a remote human-tracking session with five calls: initialize,
 * preDetect, detect, getModelLevel and destroy, sent under transaction codes 1 to 5. A caller gets
 * an instance from asInterface, which for a remote binder returns a Proxy. The Proxy writes the
 * descriptor token and the arguments into a Parcel. The service's Stub.onTransact reads them back
 * in the same order, calls the matching abstract method, and writes a no-exception marker followed
 * by the result. Nullable parcelable arguments are framed by a 1/0 presence flag, and tracking
 * results travel as a typed list. A fallback that can be set once, and a Default class returning
 * zeros and nulls, sit alongside.
 */
package com.huawei.hms.videoeditor.ai.humantracking.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hms.videoeditor.ai.loader.IObjectWrapper;

import java.util.List;

public interface IRemoteHumanTrackingDelegate extends IInterface {

    abstract class Stub extends Binder implements IRemoteHumanTrackingDelegate {

        /**
         * The Proxy writes this token ahead of every call, and each onTransact branch checks it
         * with enforceInterface, so both sides must hold the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.hms.videoeditor.ai.humantracking.common.IRemoteHumanTrackingDelegate";

        /**
         * Proxy and onTransact must use the same value for each code, because onTransact picks the
         * method by code alone.
         */
        static final int TRANSACTION_initialize = 1;

        static final int TRANSACTION_preDetect = 2;

        static final int TRANSACTION_detect = 3;

        static final int TRANSACTION_getModelLevel = 4;

        static final int TRANSACTION_destroy = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, or the in-process object itself when it implements this
         * interface. Otherwise it returns a Proxy that sends each call across the binder.
         */
        public static IRemoteHumanTrackingDelegate asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IRemoteHumanTrackingDelegate) {
                return (IRemoteHumanTrackingDelegate) iInterface;
            }
            return new Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The nested checks dispatch on the code. A matched branch verifies the token, runs
            // the method, and writes the no-exception marker before its result. A code that
            // matches none is answered with the descriptor if it is INTERFACE_TRANSACTION, and is
            // passed to Binder otherwise.
            if (code != TRANSACTION_initialize) {
                if (code != TRANSACTION_preDetect) {
                    if (code != TRANSACTION_detect) {
                        if (code != TRANSACTION_getModelLevel) {
                            if (code != TRANSACTION_destroy) {
                                if (code != IBinder.INTERFACE_TRANSACTION) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString(DESCRIPTOR);
                                return true;
                            }
                            // destroy and getModelLevel take nothing beyond the token and reply
                            // with a single int, passed back unchanged.
                            data.enforceInterface(DESCRIPTOR);
                            int destroyStatus = destroy();
                            reply.writeNoException();
                            reply.writeInt(destroyStatus);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        int modelLevel = getModelLevel();
                        reply.writeNoException();
                        reply.writeInt(modelLevel);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the frame's flag and body are
                    // read before the options', matching the order the Proxy writes them. A 0 flag
                    // yields null without reading a body. For example, a frame with no options
                    // arrives as 1, the frame fields, then 0.
                    List<HumanTrackingParcel> humanTrackingParcels = detect(data.readInt() != 0 ? HumanTrackingFrameParcel.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? HumanTrackingOptionsParcel.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // A null list is written as a -1 count, which createTypedArrayList on the
                    // caller turns back into null.
                    reply.writeTypedList(humanTrackingParcels);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // Same framing as detect: frame flag and body first, then options flag and body.
                // Only the code and the method called differ.
                List<HumanTrackingParcel> humanTrackingParcels = preDetect(data.readInt() != 0 ? HumanTrackingFrameParcel.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? HumanTrackingOptionsParcel.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeTypedList(humanTrackingParcels);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The context wrapper's binder is read before the options flag, mirroring the Proxy. A
            // null binder makes asInterface return null.
            int initializeStatus = initialize(IObjectWrapper.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? HumanTrackingOptionsParcel.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            reply.writeInt(initializeStatus);
            return true;
        }

        private static class Proxy implements IRemoteHumanTrackingDelegate {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int initialize(IObjectWrapper resultContext, HumanTrackingOptionsParcel optionsParcel) throws RemoteException {
                int initializeStatus;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The wrapper is sent as a binder reference rather than by value, and a
                    // missing wrapper is written as a null binder.
                    data.writeStrongBinder(resultContext != null ? resultContext.asBinder() : null);
                    // Writes flag 1 followed by the options fields, or flag 0 alone, so the Stub
                    // knows whether a body follows.
                    if (optionsParcel != null) {
                        data.writeInt(1);
                        optionsParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If transact returns false and a fallback is installed, the fallback's result
                    // is returned. Otherwise any exception the service wrote is rethrown before
                    // the status int is read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_initialize, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        initializeStatus = Stub.getDefaultImpl().initialize(resultContext, optionsParcel);
                    } else {
                        reply.readException();
                        initializeStatus = reply.readInt();
                    }
                    return initializeStatus;
                } finally {
                    // Both pooled parcels are returned on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<HumanTrackingParcel> preDetect(HumanTrackingFrameParcel frameParcel, HumanTrackingOptionsParcel optionsParcel) throws RemoteException {
                List<HumanTrackingParcel> humanTrackingParcels;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The frame must be written before the options, because onTransact reads its
                    // flag first.
                    if (frameParcel != null) {
                        data.writeInt(1);
                        frameParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (optionsParcel != null) {
                        data.writeInt(1);
                        optionsParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_preDetect, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        humanTrackingParcels = Stub.getDefaultImpl().preDetect(frameParcel, optionsParcel);
                    } else {
                        reply.readException();
                        // Builds a new list from the reply with HumanTrackingParcel.CREATOR, one
                        // element per result the service wrote.
                        humanTrackingParcels = reply.createTypedArrayList(HumanTrackingParcel.CREATOR);
                    }
                    return humanTrackingParcels;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<HumanTrackingParcel> detect(HumanTrackingFrameParcel frameParcel, HumanTrackingOptionsParcel optionsParcel) throws RemoteException {
                List<HumanTrackingParcel> humanTrackingParcels;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (frameParcel != null) {
                        data.writeInt(1);
                        frameParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (optionsParcel != null) {
                        data.writeInt(1);
                        optionsParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same marshalling and fallback rule as preDetect, sent under the detect code.
                    if (!this.mRemote.transact(Stub.TRANSACTION_detect, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        humanTrackingParcels = Stub.getDefaultImpl().detect(frameParcel, optionsParcel);
                    } else {
                        reply.readException();
                        humanTrackingParcels = reply.createTypedArrayList(HumanTrackingParcel.CREATOR);
                    }
                    return humanTrackingParcels;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getModelLevel() throws RemoteException {
                int modelLevel;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and the reply carries the level as one int after the
                    // exception marker.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getModelLevel, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        modelLevel = Stub.getDefaultImpl().getModelLevel();
                    } else {
                        reply.readException();
                        modelLevel = reply.readInt();
                    }
                    return modelLevel;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int destroy() throws RemoteException {
                int destroyStatus;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and the reply's int status is returned as is.
                    if (!this.mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        destroyStatus = Stub.getDefaultImpl().destroy();
                    } else {
                        reply.readException();
                        destroyStatus = reply.readInt();
                    }
                    return destroyStatus;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Fallback shared by every Proxy in the process; setDefaultImpl fills it and
             * getDefaultImpl reads it.
             */
            public static IRemoteHumanTrackingDelegate sDefaultImpl;
        }

        /**
         * Only the first non-null value is kept. Any call after that throws, whatever the
         * argument, and null returns false without storing anything.
         */
        public static boolean setDefaultImpl(IRemoteHumanTrackingDelegate impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IRemoteHumanTrackingDelegate getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    int initialize(IObjectWrapper resultContext, HumanTrackingOptionsParcel optionsParcel) throws RemoteException;

    List<HumanTrackingParcel> preDetect(HumanTrackingFrameParcel frameParcel, HumanTrackingOptionsParcel optionsParcel) throws RemoteException;

    List<HumanTrackingParcel> detect(HumanTrackingFrameParcel frameParcel, HumanTrackingOptionsParcel optionsParcel) throws RemoteException;

    int getModelLevel() throws RemoteException;

    int destroy() throws RemoteException;

    /**
     * No-op implementation: each int call returns 0, each list call returns null, and it has no
     * binder.
     */
    class Default implements IRemoteHumanTrackingDelegate {

        @Override
        public int initialize(IObjectWrapper resultContext, HumanTrackingOptionsParcel optionsParcel) throws RemoteException {
            return 0;
        }

        @Override
        public List<HumanTrackingParcel> preDetect(HumanTrackingFrameParcel frameParcel, HumanTrackingOptionsParcel optionsParcel) throws RemoteException {
            return null;
        }

        @Override
        public List<HumanTrackingParcel> detect(HumanTrackingFrameParcel frameParcel, HumanTrackingOptionsParcel optionsParcel) throws RemoteException {
            return null;
        }

        @Override
        public int getModelLevel() throws RemoteException {
            return 0;
        }

        @Override
        public int destroy() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
