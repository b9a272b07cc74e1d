/*
 * Binder interface for an image-edit engine with four calls: initialize, detect, getModelLevel and
 * destroy, using transaction codes 1 to 4. Stub receives them in onTransact, reads arguments in
 * the same order Proxy writes them, runs the matching method and writes a no-exception marker
 * followed by the result. Proxy, returned by asInterface for binders from another process, packs
 * each argument, precedes every parcelable with an int flag (1 present, 0 null) and sends the
 * call. When transact returns false and a default was installed with setDefaultImpl, Proxy
 * forwards the call to that default. Default returns 0 or null from every method.
 */
package com.huawei.hms.videoeditor.ai.imageedit.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

import java.util.List;

public interface IRemoteImageEditDelegate extends IInterface {


    public static abstract class Stub extends Binder implements IRemoteImageEditDelegate {
        private static final String DESCRIPTOR = "com.huawei.hms.videoeditor.ai.imageedit.common.IRemoteImageEditDelegate";

        /**
         * The Proxy methods and onTransact must use the same four codes; changing one side alone
         * makes calls reach the wrong method or fall through to Binder.onTransact.
         */
        static final int TRANSACTION_destroy = 4;

        static final int TRANSACTION_detect = 2;

        static final int TRANSACTION_getModelLevel = 3;

        static final int TRANSACTION_initialize = 1;


        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }


        /**
         * Same-process callers get the Stub object itself, so calls skip parceling; any other
         * binder is wrapped in a new Proxy on each call.
         */
        public static IRemoteImageEditDelegate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IRemoteImageEditDelegate)) {
                return new Proxy(obj);
            }
            return (IRemoteImageEditDelegate) iInterface;
        }


        public IBinder asBinder() {
            return this;
        }


        /**
         * Checks codes 1 to 4 in nested ifs; each handled branch calls enforceInterface before
         * reading arguments, so a parcel without this descriptor token is rejected first.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_initialize) {
                if (code != TRANSACTION_detect) {
                    if (code != TRANSACTION_getModelLevel) {
                        if (code != TRANSACTION_destroy) {
                            // A descriptor query is answered without enforceInterface, as it
                            // carries no token.
                            if (code == IBinder.INTERFACE_TRANSACTION) {
                                reply.writeString(DESCRIPTOR);
                                return true;
                            }
                            return super.onTransact(code, data, reply, flags);
                        }
                        data.enforceInterface(DESCRIPTOR);
                        int destroyResult = destroy();
                        reply.writeNoException();
                        reply.writeInt(destroyResult);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    int modelLevel = getModelLevel();
                    reply.writeNoException();
                    reply.writeInt(modelLevel);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // Reads the frame flag and frame, then the options flag and options, the order
                // Proxy.detect writes them; a flag of 0 gives null. Example: a frame with null
                // options arrives as 1, frame fields, 0, so the frame is rebuilt and options is
                // null.
                ImageEditFrameParcel frame = data.readInt() != 0 ? ImageEditFrameParcel.CREATOR.createFromParcel(data) : null;
                List<ImageEditParcel> results = detect(frame, data.readInt() != 0 ? ImageEditOptionsParcel.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                // writeTypedList writes the list length, -1 for a null list, then each element,
                // which Proxy reads back with createTypedArrayList.
                reply.writeTypedList(results);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the binder is read before the options
            // flag, matching the order Proxy.initialize writes them.
            int initializeResult = initialize(IObjectWrapper.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? ImageEditOptionsParcel.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            reply.writeInt(initializeResult);
            return true;
        }

        private static class Proxy implements IRemoteImageEditDelegate {
            /**
             * Static, so one default is shared by every Proxy of this interface.
             */
            public static IRemoteImageEditDelegate sDefaultImpl;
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

            public int initialize(IObjectWrapper iObjectWrapper, ImageEditOptionsParcel imageEditOptionsParcel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null wrapper is sent as a null binder so the parcel layout stays the same.
                    data.writeStrongBinder(iObjectWrapper != null ? iObjectWrapper.asBinder() : null);
                    // The flag lets onTransact tell a null options object from one whose fields
                    // follow.
                    if (imageEditOptionsParcel != null) {
                        data.writeInt(1);
                        imageEditOptionsParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // On a false transact with a default set, the same arguments go to the
                    // default; otherwise readException rethrows any exception the remote side
                    // reported before the int result is read.
                    if (this.mRemote.transact(Stub.TRANSACTION_initialize, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        return result;
                    }
                    result = Stub.getDefaultImpl().initialize(iObjectWrapper, imageEditOptionsParcel);
                    return result;
                } finally {
                    // Both pooled parcels are recycled whether the call returns or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<ImageEditParcel> detect(ImageEditFrameParcel imageEditFrameParcel, ImageEditOptionsParcel imageEditOptionsParcel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ImageEditParcel> results = null;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Frame goes before options, each behind its own flag; onTransact reads them
                    // in this order, so swapping them breaks decoding.
                    if (imageEditFrameParcel != null) {
                        data.writeInt(1);
                        imageEditFrameParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (imageEditOptionsParcel != null) {
                        data.writeInt(1);
                        imageEditOptionsParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_detect, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createTypedArrayList returns null when the Stub wrote a null list,
                        // otherwise a new list holding the decoded elements.
                        results = reply.createTypedArrayList(ImageEditParcel.CREATOR);
                        return results;
                    }
                    results = Stub.getDefaultImpl().detect(imageEditFrameParcel, imageEditOptionsParcel);
                    return results;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the descriptor token and reads one int back, or asks the default when
             * transact returns false and one is set.
             */
            public int getModelLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int modelLevel = 0;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getModelLevel, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        modelLevel = reply.readInt();
                        return modelLevel;
                    }
                    modelLevel = Stub.getDefaultImpl().getModelLevel();
                    return modelLevel;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same shape as getModelLevel: token only, one int returned.
             */
            public int destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        return result;
                    }
                    result = Stub.getDefaultImpl().destroy();
                    return result;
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
        public static boolean setDefaultImpl(IRemoteImageEditDelegate iRemoteImageEditDelegate) {
            if (Proxy.sDefaultImpl != null || iRemoteImageEditDelegate == null) {
                return false;
            }
            Proxy.sDefaultImpl = iRemoteImageEditDelegate;
            return true;
        }

        public static IRemoteImageEditDelegate getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    int destroy() throws RemoteException;

    List<ImageEditParcel> detect(ImageEditFrameParcel imageEditFrameParcel, ImageEditOptionsParcel imageEditOptionsParcel) throws RemoteException;

    int getModelLevel() throws RemoteException;

    int initialize(IObjectWrapper iObjectWrapper, ImageEditOptionsParcel imageEditOptionsParcel) throws RemoteException;

    /**
     * Carries no binder, so asBinder is null; the int calls return 0 and detect returns null.
     */
    class Default implements IRemoteImageEditDelegate {

        public IBinder asBinder() {
            return null;
        }

        public int destroy() throws RemoteException {
            return 0;
        }

        public List<ImageEditParcel> detect(ImageEditFrameParcel imageEditFrameParcel, ImageEditOptionsParcel imageEditOptionsParcel) throws RemoteException {
            return null;
        }

        public int getModelLevel() throws RemoteException {
            return 0;
        }

        public int initialize(IObjectWrapper iObjectWrapper, ImageEditOptionsParcel imageEditOptionsParcel) throws RemoteException {
            return 0;
        }
    }
}
