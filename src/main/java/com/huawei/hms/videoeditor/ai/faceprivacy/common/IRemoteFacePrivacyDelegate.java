package com.huawei.hms.videoeditor.ai.faceprivacy.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

import java.util.List;
import java.util.Map;

/**
 * Binder contract for the face privacy engine. Each method maps to one transaction code in Stub,
 * and the proxy and onTransact must marshal arguments in the same order.
 */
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
         * These codes must stay in step with the literal case labels in onTransact; changing only
         * one side sends calls to the wrong method.
         */
        static final int TRANSACTION_clear = 6;
        static final int TRANSACTION_destroy = 7;
        static final int TRANSACTION_detect = 2;
        static final int TRANSACTION_getAllFaceTemplates = 3;
        static final int TRANSACTION_getBackAddFaces = 4;
        static final int TRANSACTION_getModelLevel = 5;
        static final int TRANSACTION_initialize = 1;
        private static class Proxy implements IRemoteFacePrivacyDelegate{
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
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                int readInt;
                int i = 0;
                try{
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // A null wrapper is sent as a null binder, and the service side turns it back
                    // into null through IObjectWrapper.Stub.asInterface.
                    IBinder iBinder = iObjectWrapper != null?iObjectWrapper.asBinder():null;
                    parcel.writeStrongBinder(iBinder);
                    // Each parcelable argument is preceded by a presence flag. 1 is followed by
                    // its fields, and 0 stands alone; onTransact reads the flag first and calls
                    // CREATOR only on nonzero.
                    if (facePrivacyOptionsParcel != null){
                        parcel.writeInt(1);
                        facePrivacyOptionsParcel.writeToParcel(parcel,0);
                    }else{
                        parcel.writeInt(i);
                    }
                    // Flags of 0 make this a synchronous call, so the reply parcel holds the
                    // result once transact returns. The default implementation is used only when
                    // transact returns false.
                    if (!mRemote.transact(1,parcel,parcel2,i) && Stub.getDefaultImpl() != null){
                        readInt = Stub.getDefaultImpl().initialize(iObjectWrapper,facePrivacyOptionsParcel);
                    }
                    else {
                        parcel2.readException();
                        readInt = parcel2.readInt();
                    }
                }finally {
                    // Recycling in finally returns both parcels to the pool even when
                    // readException throws.
                    parcel2.recycle();
                    parcel.recycle();
                }
                return readInt;
            }

            @Override
            public List<FacePrivacyParcel> detect(FacePrivacyFrameParcel facePrivacyFrameParcel,FacePrivacyOptionsParcel facePrivacyOptionsParcel)throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                List list;
                int i = 0;
                try{
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Frame is written before options. onTransact reads them back in that order
                    // because Java evaluates call arguments left to right.
                    if (facePrivacyFrameParcel != null){
                        parcel.writeInt(1);
                        facePrivacyFrameParcel.writeToParcel(parcel,0);
                    }else {
                        parcel.writeInt(i);
                    }
                    if (facePrivacyOptionsParcel != null){
                        parcel.writeInt(1);
                        facePrivacyOptionsParcel.writeToParcel(parcel,0);
                    }
                    else {
                        parcel.writeInt(i);
                    }
                    if(!mRemote.transact(2,parcel,parcel2,i) && Stub.getDefaultImpl() != null){
                        list = Stub.getDefaultImpl().detect(facePrivacyFrameParcel,facePrivacyOptionsParcel);
                    }
                    else{
                        parcel2.readException();
                        // A null list written by writeTypedList on the service side arrives as
                        // null, not as an empty list.
                        list = parcel2.createTypedArrayList(FacePrivacyParcel.CREATOR);
                    }
                }finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return list;
            }

            @Override
            public List<FacePrivacyParcel> getAllFaceTemplates()throws RemoteException{
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                List list;
                try{
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_getAllFaceTemplates,parcel,parcel2,0)&& Stub.getDefaultImpl() != null){
                        list = Stub.getDefaultImpl().getAllFaceTemplates();
                    }else{
                        parcel2.readException();
                        list = parcel2.createTypedArrayList(FacePrivacyParcel.CREATOR);
                    }
                }finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return list;
            }

            @Override
            public Map getBackAddFaces()throws RemoteException{
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                Map map;
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_getBackAddFaces, parcel, parcel2, 0) && Stub.getDefaultImpl() != null){
                        map = Stub.getDefaultImpl().getBackAddFaces();
                    }else{
                        parcel2.readException();
                        // The map is rebuilt with this proxy class's loader, so any custom value
                        // types in it must be loadable from there.
                        map = parcel2.readHashMap(getClass().getClassLoader());
                    }

                }finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return map;
            }

            @Override
            public int getModelLevel()throws RemoteException{
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                int readInt;
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if(!mRemote.transact(Stub.TRANSACTION_getModelLevel, parcel, parcel2, 0) && Stub.getDefaultImpl() !=null){
                        readInt = Stub.getDefaultImpl().getModelLevel();

                    }
                    else{
                        parcel2.readException();
                        readInt = parcel2.readInt();
                    }
                }finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return readInt;
            }

            @Override
            public void clear()throws RemoteException{
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_clear, parcel, parcel2, 0) && Stub.getDefaultImpl() != null){
                        Stub.getDefaultImpl().clear();

                    }else{
                        // There is no result to read, but readException still rethrows a failure
                        // raised by the remote clear.
                        parcel2.readException();
                    }
                }finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int destroy()throws RemoteException{
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                int readInt;
                try{
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if(!mRemote.transact(Stub.TRANSACTION_destroy, parcel, parcel2, 0) && Stub.getDefaultImpl() !=null){
                        readInt = Stub.getDefaultImpl().destroy();
                    }else {
                        parcel2.readException();
                        readInt = parcel2.readInt();
                    }
                }finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return readInt;
            }
        }

        public Stub(){
            this.attachInterface(this,DESCRIPTOR);

        }
        /**
         * Returns the in-process object directly so calls skip parceling; any other binder is
         * wrapped in a Proxy, and null gives null.
         */
        public static IRemoteFacePrivacyDelegate asInterface(IBinder iBinder){
            if (iBinder == null){
                return null;

            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null &&iInterface instanceof IRemoteFacePrivacyDelegate){
                return (IRemoteFacePrivacyDelegate)iInterface;
            }

            return new com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyDelegate.Stub.Proxy(iBinder);
        }
        public IBinder asBinder(){
            return this;
        }
        public boolean onTransact(int code,Parcel parcel,Parcel parcel2,int flags)throws RemoteException{
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor
            // instead of a method call.
            if (code != 1598968902) {
                switch (code){
                    case 1:
                        // enforceInterface rejects a parcel whose token does not match DESCRIPTOR
                        // before any argument is read.
                        parcel.enforceInterface(DESCRIPTOR);
                        int i = initialize(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()),
                                parcel.readInt() != 0 ? FacePrivacyOptionsParcel.CREATOR.createFromParcel(parcel):null);
                        parcel2.writeNoException();
                        parcel2.writeInt(i);
                        return true;
                    case 2:
                        parcel.enforceInterface(DESCRIPTOR);
                        List list = detect(parcel.readInt()!=0 ? FacePrivacyFrameParcel.CREATOR.createFromParcel(parcel):
                                null,parcel.readInt() !=0 ? FacePrivacyOptionsParcel.CREATOR.createFromParcel(parcel) : null);
                        parcel2.writeNoException();
                        // A null result is written as an absent list, and the proxy then returns
                        // null.
                        parcel2.writeTypedList(list);
                        return true;
                    case 3:
                        parcel.enforceInterface(DESCRIPTOR);
                        list = getAllFaceTemplates();
                        parcel2.writeNoException();
                        parcel2.writeTypedList(list);
                        return true;
                    case 4:
                        parcel.enforceInterface(DESCRIPTOR);
                        Map map = getBackAddFaces();
                        parcel2.writeNoException();
                        parcel2.writeMap(map);
                        return true;
                    case 5:
                        parcel.enforceInterface(DESCRIPTOR);
                        // The local variables i and list are reused across cases, so each case
                        // assigns them before use.
                        i = getModelLevel();
                        parcel2.writeNoException();
                        parcel2.writeInt(i);
                        return true;
                    case 6:
                        parcel.enforceInterface(DESCRIPTOR);
                        clear();
                        parcel2.writeNoException();
                        return true;
                    case 7:
                        parcel.enforceInterface(DESCRIPTOR);
                        i = destroy();
                        parcel2.writeNoException();
                        parcel2.writeInt(i);
                        return true;
                    default:
                        return super.onTransact(code, parcel, parcel2, flags);
                }
            }
            parcel2.writeString(DESCRIPTOR);
            return true;

        }

        /**
         * The fallback can be set only once; later calls and null arguments return false and leave
         * it unchanged.
         */
        public static boolean setDefaultImpl(IRemoteFacePrivacyDelegate iRemoteFacePrivacy){
            if (com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyDelegate.Stub.Proxy.sDefaultImpl == null && iRemoteFacePrivacy !=null){
                com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyDelegate.Stub.Proxy.sDefaultImpl = iRemoteFacePrivacy;
                return true;
            }
            return false;
        }

        public static IRemoteFacePrivacyDelegate getDefaultImpl(){
            return com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyDelegate.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation that returns 0 or null and does nothing in clear, usable as the fallback
     * registered through setDefaultImpl.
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
