package com.huawei.hms.videoeditor.ai.faceprivacy.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for obtaining a face privacy delegate: callers go through Stub.asInterface, and
 * the service side extends Stub.
 */
public interface IRemoteFacePrivacyCreator extends IInterface {

    IRemoteFacePrivacyDelegate newRemoteFacePrivacyDelegate() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteFacePrivacyCreator {
        /**
         * Both ends must use exactly this string, because the proxy writes it as the interface
         * token and onTransact enforces it before reading anything.
         */
        private static final String DESCRIPTOR ="com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyCreator";
        static final int TRANSACTION_newRemoteFacePrivacyDelegate = 1;

        private static class Proxy implements IRemoteFacePrivacyCreator{
            public static IRemoteFacePrivacyCreator sDefaultImpl;

            private IBinder mRemote;
            Proxy(IBinder iBinder){
                mRemote = iBinder;
            }
            public IBinder asBinder(){
                return  mRemote;
            }
            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }
            public IRemoteFacePrivacyDelegate newRemoteFacePrivacyDelegate() throws RemoteException{
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                IRemoteFacePrivacyDelegate iRemoteFacePrivacyDelegate;
                try{
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The registered default implementation runs only when transact returns false
                    // and one was set; otherwise readException rethrows any exception the remote
                    // side reported.
                    if (!mRemote.transact(1,parcel,parcel2,0) && com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyCreator.Stub.getDefaultImpl() != null){
                        iRemoteFacePrivacyDelegate = com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyCreator.Stub.getDefaultImpl().newRemoteFacePrivacyDelegate();
                    }
                    else{
                        parcel2.readException();
                        // A null binder written by the service comes back here as a null delegate.
                        iRemoteFacePrivacyDelegate = com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyDelegate.Stub.asInterface(parcel2.readStrongBinder());
                    }
                }finally {
                    // Both parcels are recycled once the reply has been read, so no result may
                    // keep a reference to them.
                    parcel2.recycle();
                    parcel.recycle();
                }
                return iRemoteFacePrivacyDelegate;
            }

        }

        public Stub(){
            this.attachInterface(this,DESCRIPTOR);

        }
        /**
         * Returns the local object when the binder lives in this process and a Proxy otherwise; a
         * null binder gives null.
         */
        public static IRemoteFacePrivacyCreator asInterface(IBinder iBinder){
            if (iBinder == null){
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IRemoteFacePrivacyCreator)){
                return new com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyCreator.Stub.Proxy(iBinder);
            }
            return (IRemoteFacePrivacyCreator) iInterface;
        }
        public IBinder asBinder(){
            return this;
        }
        public boolean onTransact(int code ,Parcel parcel,Parcel parcel2,int flags)throws RemoteException{
            if (code != 1){
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered with the
                // descriptor instead of being dispatched to a method.
                if (code != 1598968902){
                    return super.onTransact(code,parcel,parcel2,flags);
                }
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            IRemoteFacePrivacyDelegate iRemoteFacePrivacyDelegate = newRemoteFacePrivacyDelegate();
            parcel2.writeNoException();
            IBinder iBinder = iRemoteFacePrivacyDelegate != null? iRemoteFacePrivacyDelegate.asBinder():null;
            parcel2.writeStrongBinder(iBinder);
            return true;
        }

        /**
         * The fallback can be registered only once; this returns false if one is already set or
         * the argument is null.
         */
        public static boolean setDefaultImpl(IRemoteFacePrivacyCreator iRemoteFacePrivacyCreator){
            if (com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyCreator.Stub.Proxy.sDefaultImpl == null && iRemoteFacePrivacyCreator != null){
                com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyCreator.Stub.Proxy.sDefaultImpl = iRemoteFacePrivacyCreator;
                return true;
            }
            return false;
        }
        public static IRemoteFacePrivacyCreator getDefaultImpl(){
            return com.huawei.hms.videoeditor.ai.faceprivacy.common.IRemoteFacePrivacyCreator.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation that returns null, usable as the fallback passed to setDefaultImpl.
     */
    class Default implements IRemoteFacePrivacyCreator{

        public IBinder asBinder(){return null;}

        @Override
        public IRemoteFacePrivacyDelegate newRemoteFacePrivacyDelegate() throws RemoteException {
            return null;
        }
    }
}
