/*
 * Stand-in for the device management framework's interface, AIDL-style: the one call through
 * which a CSP registers with the framework. Stub.asInterface answers only for a binder in this
 * process.
 */
package com.symbol.mxmf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MxFrameworkInterface extends IInterface
{
    /** Hands the framework the CSP's registration XML and its opaque blob. */
    void registerCsp( String registrationXml, String opaqueBlob ) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so a registerCsp sent through
     * transact is never dispatched.
     */
    abstract class Stub extends Binder implements MxFrameworkInterface
    {
        private static final String DESCRIPTOR = "com.symbol.mxmf.MxFrameworkInterface";

        public Stub()
        {
            attachInterface( this, DESCRIPTOR );
        }

        public static MxFrameworkInterface asInterface( IBinder binder )
        {
            IInterface local = binder == null ? null : binder.queryLocalInterface( DESCRIPTOR );
            return local instanceof MxFrameworkInterface ? (MxFrameworkInterface) local : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
