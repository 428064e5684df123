/*
 * Binder that the service hands out from onBind. processRequest binds the addon services and waits
 * for them. It then rejects the request with an error document at the first failing check, in the
 * order SDK level, DSD version, caller package. Only a request that passes all three reaches the
 * service's handleRequest, and that reply is stamped with the ComponentMgr DSD version.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.os.Build;
import android.util.Log;

import com.symbol.util.xml.XmlDocument;
import com.symbol.util.xml.XmlHelper;

import java.util.Map;

class CspRequestHandler extends com.symbol.mxmf.CspBinder
{
    final MxComponentMgrCSPService service;

    CspRequestHandler( MxComponentMgrCSPService service )
    {
        this.service = service;
    }
    
    @Override
    public String processRequestWithMap( String sRequest, Map map )
    {
        if ( MxComponentMgrCSPService.debugLogging )
        {
            Log.d( MxComponentMgrCSPService.LOG_TAG, "processXmlRequest: " + map );
        }

        // The map is only logged; the answer depends on the request string alone.
        return processRequest( sRequest );
    }

    @Override
    public String processRequest( String sRequest )
    {
    	String responseString = "";
        String appRspStr = "";
        if ( MxComponentMgrCSPService.debugLogging )
        {
           Log.i( MxComponentMgrCSPService.LOG_TAG, "processXML: received Mx framework request: sRequest=" + sRequest );
        }

       XmlDocument requestXml = new XmlDocument( sRequest );
        // Binding happens before the checks, so even a rejected request binds. Processing goes on
        // whether or not both services connected within the wait.
        this.service.bindAddonServices();

        this.service.waitForServices();
        if (Build.VERSION.SDK_INT < MxComponentMgrCSPService.MIN_SDK_VERSION) 
        {
            responseString = XmlHelper.buildErrorDocument( requestXml,
                      "ComponentMgr", "ComponentMgr Characteristic is unsupported" ).toString();
        }
        else if ( !this.service.isDsdVersionSupported( sRequest ) )
        {
            responseString = XmlHelper.buildErrorDocument( requestXml,
                      "ComponentMgr", "The DSD version is higher than current supported DSD 4.4" ).toString();
        }
        else if ( !this.service.isCallerMxFramework() )
        {
            responseString = XmlHelper.buildErrorDocument( requestXml,
                      "ComponentMgr", "Caller is Unauthorized" ).toString();
        }
        else
        {
            appRspStr = this.service.handleRequest( sRequest );
            // The handler's reply, whether a full answer or an error document, is parsed again so
            // addVersion can add the version to it.
            responseString = XmlHelper.addVersion(
                      new XmlDocument( appRspStr ),
                      "ComponentMgr", Characteristic.DSD_VERSION ).toString();

            if ( MxComponentMgrCSPService.debugLogging )
            {
                Log.d( MxComponentMgrCSPService.LOG_TAG, "Result from ComponentMgrCSP " + responseString );
            }
        }
        
        return responseString;
    }

}
