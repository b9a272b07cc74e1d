/*
 * Binder interface to a face privacy engine reached through IPC: it initializes with an object
 * wrapper and options, detects faces in a frame, returns face templates and added faces, reports
 * the model level, and clears or destroys the engine. Stub.Proxy turns each call into a
 * transaction numbered by a TRANSACTION_ constant and writes the arguments in a fixed order.
 * Stub.onTransact reads them back in that same order, calls the serving implementation and writes
 * the result. A nullable parcelable travels as an int flag: 1 followed by its fields, or 0 alone.
 * A fallback set once through setDefaultImpl serves any call whose transact returns false.
 */
package com.huawei.hms.videoeditor.ai.faceprivacy.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

import java.util.List;
import java.util.Map;

public interface IRemoteFacePrivacyDelegate extends IInterface {
    int initialize(IObjectWrapper iObjectWrapper, FacePrivacyOptionsParcel facePrivacyOptionsParcel)throws RemoteException;

    List<FacePrivacyParcel> detect(FacePrivacyFrameParcel facePrivacyFrameParcel,FacePrivacyOptionsParcel facePrivacyOptionsParcel)throws RemoteException;

    List<FacePrivacyParcel> getAllFaceTemplates()throws RemoteException;

    Map getBackAddFaces()throws RemoteException;
    int getModelLevel()throws RemoteException;
    void clear()throws RemoteException;
    int destroy()throws RemoteException;

    abstract class Stub extends Binder implements IRemoteFacePrivacyDelegate{
        private static final String DESCRIPTOR = "com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyDelegate";
        /**
         * These codes select the method on both sides, so proxy and stub must agree on every
         * value; the seven codes are distinct, from 1 to 7.
         */
        static final int TRANSACTION_clear = 6;
        static final int TRANSACTION_destroy = 7;
        static final int TRANSACTION_detect = 2;
        static final int TRANSACTION_getAllFaceTemplates = 3;
        static final int TRANSACTION_getBackAddFaces = 4;
        static final int TRANSACTION_getModelLevel = 5;
        static final int TRANSACTION_initialize = 1;
        private static class Proxy implements IRemoteFacePrivacyDelegate{
            /**
             * Fallback shared by every proxy of this interface, written by Stub.setDefaultImpl and
             * read by Stub.getDefaultImpl.
             */
            public static IRemoteFacePrivacyDelegate sDefaultImpl;
            private  IBinder mRemote;
            Proxy(IBinder iBinder){
                mRemote = iBinder;
            }
            public IBinder asBinder(){
                return mRemote;
            }
            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            @Override
            public int initialize(IObjectWrapper iObjectWrapper, FacePrivacyOptionsParcel facePrivacyOptionsParcel) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder iBinder = iObjectWrapper != null?iObjectWrapper.asBinder():null;
                    data.writeStrongBinder(iBinder);
                    if (facePrivacyOptionsParcel != null){
                        data.writeInt(1);
                        facePrivacyOptionsParcel.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // If transact reports false and a fallback exists, the same arguments go to
                    // the fallback and the reply is ignored; otherwise readException rethrows a
                    // failure recorded by the stub before the result is read.
                    if (!mRemote.transact(Stub.TRANSACTION_initialize,data,reply,0) && Stub.getDefaultImpl() != null){
                        result = Stub.getDefaultImpl().initialize(iObjectWrapper,facePrivacyOptionsParcel);
                    }
                    else {
                        reply.readException();
                        result = reply.readInt();
                    }
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<FacePrivacyParcel> detect(FacePrivacyFrameParcel facePrivacyFrameParcel,FacePrivacyOptionsParcel facePrivacyOptionsParcel)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List list;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The frame is written before the options, which is the order onTransact reads
                    // them in; swapping either side would misread the parcel. For example, a null
                    // frame with non-null options writes 0, then 1 and the options' fields.
                    if (facePrivacyFrameParcel != null){
                        data.writeInt(1);
                        facePrivacyFrameParcel.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    if (facePrivacyOptionsParcel != null){
                        data.writeInt(1);
                        facePrivacyOptionsParcel.writeToParcel(data,0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    if(!mRemote.transact(Stub.TRANSACTION_detect,data,reply,0) && Stub.getDefaultImpl() != null){
                        list = Stub.getDefaultImpl().detect(facePrivacyFrameParcel,facePrivacyOptionsParcel);
                    }
                    else{
                        reply.readException();
                        // createTypedArrayList rebuilds each element with
                        // FacePrivacyParcel.CREATOR; a null list written by the stub comes back as
                        // null, not as an empty list.
                        list = reply.createTypedArrayList(FacePrivacyParcel.CREATOR);
                    }
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return list;
            }

            @Override
            public List<FacePrivacyParcel> getAllFaceTemplates()throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List list;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_getAllFaceTemplates,data,reply,0)&& Stub.getDefaultImpl() != null){
                        list = Stub.getDefaultImpl().getAllFaceTemplates();
                    }else{
                        reply.readException();
                        list = reply.createTypedArrayList(FacePrivacyParcel.CREATOR);
                    }
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return list;
            }

            @Override
            public Map getBackAddFaces()throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Map map;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_getBackAddFaces, data, reply, 0) && Stub.getDefaultImpl() != null){
                        map = Stub.getDefaultImpl().getBackAddFaces();
                    }else{
                        reply.readException();
                        // The class loader of this proxy class is used to load the classes of any
                        // values stored in the map that the stub wrote with writeMap.
                        map = reply.readHashMap(getClass().getClassLoader());
                    }

                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return map;
            }

            @Override
            public int getModelLevel()throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(!mRemote.transact(Stub.TRANSACTION_getModelLevel, data, reply, 0) && Stub.getDefaultImpl() !=null){
                        result = Stub.getDefaultImpl().getModelLevel();

                    }
                    else{
                        reply.readException();
                        result = reply.readInt();
                    }
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void clear()throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_clear, data, reply, 0) && Stub.getDefaultImpl() != null){
                        Stub.getDefaultImpl().clear();

                    }else{
                        reply.readException();
                    }
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int destroy()throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(!mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0) && Stub.getDefaultImpl() !=null){
                        result = Stub.getDefaultImpl().destroy();
                    }else {
                        reply.readException();
                        result = reply.readInt();
                    }
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        /**
         * attachInterface registers this object under the descriptor, so queryLocalInterface in
         * asInterface finds it in the same process and no proxy is created.
         */
        public Stub(){
            this.attachInterface(this,DESCRIPTOR);

        }
        /**
         * Returns null for a null binder, the local implementation when the binder lives in this
         * process, and otherwise a new Proxy that sends every call through transact.
         */
        public static IRemoteFacePrivacyDelegate asInterface(IBinder iBinder){
            if (iBinder == null){
                return null;

            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null &&iInterface instanceof IRemoteFacePrivacyDelegate){
                return (IRemoteFacePrivacyDelegate)iInterface;
            }

            return new Proxy(iBinder);
        }
        public IBinder asBinder(){
            return this;
        }
        /**
         * Each case checks the interface token, reads the arguments in the order the proxy wrote
         * them, calls the method on this object, then writes writeNoException followed by any
         * result and returns true; unknown codes fall through to Binder's own handling.
         */
        public boolean onTransact(int code,Parcel data,Parcel reply,int flags)throws RemoteException{
            // The interface transaction is answered with the descriptor instead of a method call.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code){
                    case TRANSACTION_initialize:
                        data.enforceInterface(DESCRIPTOR);
                        // A zero flag means the proxy sent null options, so null is passed on and
                        // no option fields are read.
                        int result = initialize(IObjectWrapper.Stub.asInterface(data.readStrongBinder()),
                                data.readInt() != 0 ? FacePrivacyOptionsParcel.CREATOR.createFromParcel(data):null);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    case TRANSACTION_detect:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments from left to right, so the frame's flag and
                        // fields are read before the options' flag, matching the proxy's write
                        // order.
                        List list = detect(data.readInt()!=0 ? FacePrivacyFrameParcel.CREATOR.createFromParcel(data):
                                null,data.readInt() !=0 ? FacePrivacyOptionsParcel.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        // writeTypedList writes a null list as a null marker, and the proxy's
                        // createTypedArrayList turns it back into null.
                        reply.writeTypedList(list);
                        return true;
                    case TRANSACTION_getAllFaceTemplates:
                        data.enforceInterface(DESCRIPTOR);
                        list = getAllFaceTemplates();
                        reply.writeNoException();
                        reply.writeTypedList(list);
                        return true;
                    case TRANSACTION_getBackAddFaces:
                        data.enforceInterface(DESCRIPTOR);
                        Map map = getBackAddFaces();
                        reply.writeNoException();
                        reply.writeMap(map);
                        return true;
                    case TRANSACTION_getModelLevel:
                        data.enforceInterface(DESCRIPTOR);
                        // The local variables result and list are reused across cases, so each
                        // case assigns them before use.
                        result = getModelLevel();
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    case TRANSACTION_clear:
                        data.enforceInterface(DESCRIPTOR);
                        clear();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_destroy:
                        data.enforceInterface(DESCRIPTOR);
                        result = destroy();
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Answers the interface transaction with the descriptor, so a peer can confirm which
            // interface this binder implements.
            reply.writeString(DESCRIPTOR);
            return true;

        }

        /**
         * Only the first non-null implementation is accepted; later calls and null arguments leave
         * the fallback unchanged and return false.
         */
        public static boolean setDefaultImpl(IRemoteFacePrivacyDelegate iRemoteFacePrivacy){
            if (Proxy.sDefaultImpl == null && iRemoteFacePrivacy !=null){
                Proxy.sDefaultImpl = iRemoteFacePrivacy;
                return true;
            }
            return false;
        }

        public static IRemoteFacePrivacyDelegate getDefaultImpl(){
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Has no binder, returns 0 or null from every call and does nothing on clear; it can be
     * registered with setDefaultImpl as the fallback.
     */
    class Default implements IRemoteFacePrivacyDelegate{
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int initialize(IObjectWrapper iObjectWrapper, FacePrivacyOptionsParcel facePrivacyOptionsParcel) throws RemoteException {
            return 0;
        }

        @Override
        public List<FacePrivacyParcel> detect(FacePrivacyFrameParcel facePrivacyFrameParcel, FacePrivacyOptionsParcel facePrivacyOptionsParcel) throws RemoteException {
            return null;
        }

        @Override
        public List<FacePrivacyParcel> getAllFaceTemplates() throws RemoteException {
            return null;
        }

        @Override
        public Map getBackAddFaces() throws RemoteException {
            return null;
        }

        @Override
        public int getModelLevel() throws RemoteException {
            return 0;
        }

        @Override
        public void clear() throws RemoteException {

        }

        @Override
        public int destroy() throws RemoteException {
            return 0;
        }
    }
}
