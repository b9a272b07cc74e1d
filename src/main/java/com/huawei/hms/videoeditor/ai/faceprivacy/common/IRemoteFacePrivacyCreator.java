/*
 * Binder interface whose one call asks the serving side for a new face privacy delegate and hands
 * back its binder as an IRemoteFacePrivacyDelegate. Stub.asInterface turns an IBinder into this
 * interface: it returns the local object in the same process, or a Proxy that sends the call
 * through transact. The serving side extends Stub, and onTransact calls its
 * newRemoteFacePrivacyDelegate. A fallback registered once through setDefaultImpl answers calls
 * whose transact returns false.
 */
package com.huawei.hms.videoeditor.ai.faceprivacy.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteFacePrivacyCreator extends IInterface {

    IRemoteFacePrivacyDelegate newRemoteFacePrivacyDelegate() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteFacePrivacyCreator {
        /**
         * The proxy writes this as the interface token and the stub checks it with
         * enforceInterface, so both ends must use the same string.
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IRemoteFacePrivacyDelegate delegate;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // When transact reports false and a fallback is registered, the fallback
                    // serves the call and the reply is ignored; otherwise readException rethrows
                    // any failure recorded by the stub before the binder is read.
                    if (!mRemote.transact(Stub.TRANSACTION_newRemoteFacePrivacyDelegate,data,reply,0) && Stub.getDefaultImpl() != null){
                        delegate = Stub.getDefaultImpl().newRemoteFacePrivacyDelegate();
                    }
                    else{
                        reply.readException();
                        delegate = IRemoteFacePrivacyDelegate.Stub.asInterface(reply.readStrongBinder());
                    }
                }finally {
                    // Recycling in finally returns both parcels to the pool even when
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return delegate;
            }

        }

        public Stub(){
            this.attachInterface(this,DESCRIPTOR);

        }
        /**
         * Returns null for a null binder, the binder's own object when it lives in this process,
         * and otherwise a new Proxy.
         */
        public static IRemoteFacePrivacyCreator asInterface(IBinder iBinder){
            if (iBinder == null){
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IRemoteFacePrivacyCreator)){
                return new Proxy(iBinder);
            }
            return (IRemoteFacePrivacyCreator) iInterface;
        }
        public IBinder asBinder(){
            return this;
        }
        public boolean onTransact(int code ,Parcel data,Parcel reply,int flags)throws RemoteException{
            if (code != TRANSACTION_newRemoteFacePrivacyDelegate){
                // The interface transaction is answered with the descriptor instead of being
                // dispatched to a method.
                if (code != IBinder.INTERFACE_TRANSACTION){
                    return super.onTransact(code,data,reply,flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            IRemoteFacePrivacyDelegate delegate = newRemoteFacePrivacyDelegate();
            reply.writeNoException();
            // A null delegate is sent as a null binder, which the proxy's asInterface turns back
            // into null.
            IBinder iBinder = delegate != null? delegate.asBinder():null;
            reply.writeStrongBinder(iBinder);
            return true;
        }

        /**
         * Only the first non-null implementation is accepted; later calls and null arguments leave
         * the fallback unchanged and return false.
         */
        public static boolean setDefaultImpl(IRemoteFacePrivacyCreator iRemoteFacePrivacyCreator){
            if (Proxy.sDefaultImpl == null && iRemoteFacePrivacyCreator != null){
                Proxy.sDefaultImpl = iRemoteFacePrivacyCreator;
                return true;
            }
            return false;
        }
        public static IRemoteFacePrivacyCreator getDefaultImpl(){
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Has no binder and returns null from its call; it can be registered with setDefaultImpl as
     * the fallback.
     */
    class Default implements IRemoteFacePrivacyCreator{

        public IBinder asBinder(){return null;}

        @Override
        public IRemoteFacePrivacyDelegate newRemoteFacePrivacyDelegate() throws RemoteException {
            return null;
        }
    }
}
