/*
 * Ties the framework binding to one service instance. The connect callback stores frameworkHandle
 * and registers right away. The disconnect callback nulls it, so code reading frameworkHandle must
 * expect null.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.mxmf.MxFrameworkInterface;

/**
 * Connection to the Mx framework service. Once connected, the service registers with the
 * framework: it hands over its registration XML and its opaque blob.
 */
class MxFrameworkConnection implements ServiceConnection
{
    /**
     * Kept, unlike in the other connections, because frameworkHandle and registrationXml are
     * instance fields.
     */
    private final MxComponentMgrCSPService service;

    MxFrameworkConnection( MxComponentMgrCSPService service )
    {
        this.service = service;
    }

    @Override
    public void onServiceConnected( ComponentName name, IBinder binder )
    {
        service.frameworkHandle = MxFrameworkInterface.Stub.asInterface( binder );
        // A binder without the framework descriptor gives null, so nothing is registered.
        if ( service.frameworkHandle == null )
        {
            Log.e( MxComponentMgrCSPService.LOG_TAG, "onServiceConnected: no Mx framework interface from " + name );
            return;
        }
        try
        {
            // Sends whatever registrationXml holds when the callback runs, so it must be set
            // before the binding is delivered.
            service.frameworkHandle.registerCsp( service.registrationXml, MxComponentMgrCSPService.opaqueBlob );
        } catch ( RemoteException e )
        {
            // Only logged: the handle stays set and registration is not retried.
            Log.e( MxComponentMgrCSPService.LOG_TAG, "registerCsp failed", e );
        }
    }

    @Override
    public void onServiceDisconnected( ComponentName name )
    {
        service.frameworkHandle = null;
    }
}
