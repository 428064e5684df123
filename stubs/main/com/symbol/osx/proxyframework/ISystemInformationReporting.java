/*
 * Stand-in for the device's system information reporting interface, AIDL-style. The CSP only
 * binds it and calls nothing on it. Stub.asInterface answers only for a binder in this process.
 */
package com.symbol.osx.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISystemInformationReporting extends IInterface
{
    abstract class Stub extends Binder implements ISystemInformationReporting
    {
        private static final String DESCRIPTOR = "com.symbol.osx.proxyframework.ISystemInformationReporting";

        public Stub()
        {
            attachInterface( this, DESCRIPTOR );
        }

        public static ISystemInformationReporting asInterface( IBinder binder )
        {
            IInterface local = binder == null ? null : binder.queryLocalInterface( DESCRIPTOR );
            return local instanceof ISystemInformationReporting ? (ISystemInformationReporting) local : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
