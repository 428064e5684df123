/*
 * Stand-in for the device's add-on service interface, AIDL-style, with only the calls the CSP
 * makes. Stub.asInterface answers only for a binder in this process.
 */
package com.symbol.osx.mxaddonservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMxAddonServiceManager extends IInterface
{
    /** True while the Ethernet UI is enabled. */
    boolean getEthernetUIStatus() throws RemoteException;

    boolean setEthernetUIStatus( boolean enable ) throws RemoteException;

    /** 1 on, 0 off, -1 Ethernet not supported, -2 the state could not be read. */
    int getEthernetState() throws RemoteException;

    /** True when the state was changed. */
    boolean setEthernetState( boolean on ) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, there is no onTransact here, so calls arriving through
     * transact never reach these methods.
     */
    abstract class Stub extends Binder implements IMxAddonServiceManager
    {
        private static final String DESCRIPTOR = "com.symbol.osx.mxaddonservice.IMxAddonServiceManager";

        public Stub()
        {
            attachInterface( this, DESCRIPTOR );
        }

        public static IMxAddonServiceManager asInterface( IBinder binder )
        {
            IInterface local = binder == null ? null : binder.queryLocalInterface( DESCRIPTOR );
            return local instanceof IMxAddonServiceManager ? (IMxAddonServiceManager) local : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
