/*
 * Keeps the add-on handle in the service's static addonService field, set from the bound binder on
 * connect and cleared on disconnect, so every instance shares it.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;

/**
 * Connection to the device's add-on service, which handleRequest passes to the Ethernet handler.
 */
class AddonServiceConnection implements ServiceConnection
{
    /**
     * The service argument is ignored; all state is static.
     */
    AddonServiceConnection( MxComponentMgrCSPService service )
    {
    }

    @Override
    public void onServiceConnected( ComponentName name, IBinder binder )
    {
        MxComponentMgrCSPService.addonService = IMxAddonServiceManager.Stub.asInterface( binder );
    }

    @Override
    public void onServiceDisconnected( ComponentName name )
    {
        MxComponentMgrCSPService.addonService = null;
    }
}
