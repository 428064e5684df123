/*
 * Keeps the reporting handle in the service's static systemInfoReporter field, set on connect and
 * cleared on disconnect, so every instance shares it.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.proxyframework.ISystemInformationReporting;

/**
 * Connection to the device's system information reporting service, which waitForServices waits
 * for.
 */
class SystemInfoConnection implements ServiceConnection
{
    /**
     * The service argument is ignored.
     */
    SystemInfoConnection( MxComponentMgrCSPService service )
    {
    }

    @Override
    public void onServiceConnected( ComponentName name, IBinder binder )
    {
        // Null when the binder lacks the reporting descriptor.
        MxComponentMgrCSPService.systemInfoReporter = ISystemInformationReporting.Stub.asInterface( binder );
    }

    @Override
    public void onServiceDisconnected( ComponentName name )
    {
        MxComponentMgrCSPService.systemInfoReporter = null;
    }
}
