/*
 * Stand-in for the device management framework's CSP binder: the binder a CSP returns from onBind,
 * through which the framework sends its XML requests.
 */
package com.symbol.mxmf;

import android.os.Binder;

import java.util.Map;

public abstract class CspBinder extends Binder
{
    public abstract String processRequest( String request );

    public abstract String processRequestWithMap( String request, Map map );
}
