/*
 * Applies and reads Ethernet settings for the ComponentMgr characteristic by calling the addon
 * service manager. The service creates one instance per request, then calls handleParameter once
 * per parameter and handleQuery once per query. Each call overwrites result and resultCode, so the
 * caller reads getResult before making the next call. Parameter values use "0" to leave a setting
 * unchanged, "1" to turn it on and "2" to turn it off. The usage and state queries answer with the
 * same "1" and "2" codes when the setting is known. The addon service reference is static, so the
 * latest constructor call sets it for every instance.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;
import com.symbol.util.xml.XmlDocument;
import com.symbol.util.xml.XmlHelper;

/**
 * Handles the ETHERNETUSAGE and ETHERNETSTATE parameters and the VERSION, ETHERNETUSAGE and
 * ETHERNETSTATE queries. Names are matched after toUpperCase, and each name's index in
 * validParameterNames or validQueryNames picks the switch case. Reordering either array changes
 * which case runs.
 */
public class EthernetCharacteristicHandler
    extends CharacteristicHandler
{
    /**
     * Static, so each constructor replaces it for all instances. It is null when the service
     * passed a null reference, and both handlers check for that before calling it.
     */
    private static IMxAddonServiceManager addonService;
    private static String logTag = "ComponentMgrCharacteristic";
    /**
     * Holds only the return code of the latest call; the text that goes with it stays in the
     * inherited result field.
     */
    private int resultCode = STATUS_OK;
    /**
     * Used only by the VERSION query, to read this app's own package info.
     */
    private Context context;

    public EthernetCharacteristicHandler( Context context, IMxAddonServiceManager addonService )
    {
        // validParameterNames and validQueryNames are instance field initializers. They run after
        // the super constructor and before this body, so both are already filled here.
        this.addParameterNames( validParameterNames );
        this.addQueryNames( validQueryNames );
        this.context = context;
        EthernetCharacteristicHandler.addonService = addonService;
    }

    /**
     * On return, result holds either the answer text or an error document. STATUS_INVALID makes
     * the caller return result as the whole response; an unknown name gives it, and so does a usage
     * or state query while the addon service is not bound.
     */
    @Override
    public int handleQuery( String query, XmlDocument request ) throws PackageManager.NameNotFoundException,
            RemoteException
    {
        if ( MxComponentMgrCSPService.debugLogging )
            Log.d( logTag, "handleQuery method::" + query );

        resultCode = STATUS_OK;

        // The usage and state queries call the service, so an unbound service is rejected as in
        // handleParameter.
        if ( ( addonService == null ) && ( queryNames.indexOf( query.toUpperCase() ) > 0 ) )
        {
            // The binding error names a Reason parm with the value Not Bind rather than the query
            // name, the same document handleParameter builds.
            result = XmlHelper.addParmError( XmlHelper
                     .buildErrorDocument( request, "ComponentMgr",
                     "Binding Error" ), "ComponentMgr", "Reason",
                     "Not Bind", "Not bind with Mx service" );
            resultCode = STATUS_INVALID;
        }
        else if ( queryNames.contains( query.toUpperCase() ) )
        {
            // The lookup uses the upper-case name: "EthernetState" becomes "ETHERNETSTATE", found
            // at index 2, so case 2 runs.
            switch ( queryNames.indexOf( query.toUpperCase() ) )
            {
                case 0: // Version query is to get Component(App) version
                {
                    // Reads the versionName of this app's own package. A NameNotFoundException
                    // from getPackageInfo is not caught here and goes to the caller.
                    result = context.getPackageManager().getPackageInfo( context.getPackageName(),
                            0 ).versionName;
                    // The bare version string becomes this query's value in the service's reply.
                    resultCode = STATUS_OK;
                    break;
                }

                case 1:
                {
                    // Only the boolean usage flag is read, so the answer is "1" or "2", the same
                    // codes handleParameter takes to enable or disable usage.
                    if ( addonService.getEthernetUIStatus() )
                    {
                        result = "1"; // Enabled
                    } else
                    {
                        result = "2"; // Disabled
                    }
                    resultCode = STATUS_OK;
                    break;
                }

                case 2:
                {
                    // State 1 maps to "1" and state 0 maps to "2". States -2 and -1 become message
                    // text but still return STATUS_OK, so they reach the caller as the query
                    // value, not as an error document. The state is read once, so every
                    // comparison sees the same value.
                    final int state = addonService.getEthernetState();
                    if ( state == 1 )
                    {
                        result = "1"; // 1-for Enabled Ethernet
                    } else if ( state == 0 )
                    {
                        result = "2"; // 2-for Disabled Ethernet
                    } else if ( state == -2 )
                    {
                        result = "Error while getting the state of ethernet";
                    } else if ( state == -1 )
                    {
                        result = "Ethernet feature is not supported";
                    }
                    resultCode = STATUS_OK;
                    break;
                }

                // Reached only when a name is in validQueryNames but has no case here, for example
                // after adding a query name without adding its case.
                default:
                {
                    result = XmlHelper.addParmError( XmlHelper
                            .buildErrorDocument( request, "ComponentMgr",
                                    "invalid" ),
                            "ComponentMgr", query, query,
                            "Wrong value of param - query" );
                    resultCode = STATUS_INVALID;
                }
            }// end of switch
        }// end of if
        else
        {
            // An unsupported name, for example "MACADDRESS", returns STATUS_INVALID. The service
            // then replies with this document alone, and answers already gathered for earlier
            // queries are dropped.
            result = XmlHelper.addParmError( XmlHelper
                    .buildErrorDocument( request, "ComponentMgr",
                            "unsupported" ),
                    "ComponentMgr", query, query,
                    "Param query is not supported" );
            resultCode = STATUS_INVALID;
        }

        return resultCode;
    }// end of handleQuery

    @Override
    public int handleParameter( String parameterType, String parameterValues, XmlDocument reqDoc )
            throws RemoteException, InterruptedException
    {
        // Both are reset so that a parameter which succeeds reports ERR_SUCCESS instead of text
        // left over from the previous call.
        resultCode = STATUS_OK;
        result = "ERR_SUCCESS";
        if ( MxComponentMgrCSPService.debugLogging )
            Log.d( logTag, "param Type is in handleParameter:: " + parameterType );

        // Matching ignores case: "ethernetusage" is upper-cased and found at index 0. Any name not
        // listed falls to the final else and ends the whole request with STATUS_INVALID.
        if ( parameterNames.contains( parameterType.toUpperCase() ) )
        {
            if ( MxComponentMgrCSPService.debugLogging )
                Log.d( logTag, "param Type is in handleParameter:: " + parameterType + "  value is ::" + parameterValues );

            // The service trims values before calling, so a value made only of spaces arrives
            // empty and is rejected here.
            if ( parameterValues == null || parameterValues.isEmpty() )
            {

                result = XmlHelper.addParmError( XmlHelper
                        .buildErrorDocument( reqDoc, "ComponentMgr",
                                "invalid" ),
                        "ComponentMgr", parameterType, parameterValues,
                        "Param value is null or empty" );
                // STATUS_INVALID here ends the service's processing of the whole request, unlike
                // the STATUS_ERROR results further down.
                resultCode = STATUS_INVALID;
            } // end of if param value is null

            else
            {
                // Checked after the value, so an empty value is reported as invalid even when the
                // service is unbound.
                if ( addonService == null )
                {
                    result = XmlHelper.addParmError( XmlHelper
                             .buildErrorDocument( reqDoc, "ComponentMgr",
                             "Binding Error" ), "ComponentMgr", "Reason",
                             "Not Bind", "Not bind with Mx service" );
                    resultCode = STATUS_INVALID;
                } // end of if addonservice is null

                else
                {
                    // The case numbers follow the order of validParameterNames: 0 is ETHERNETUSAGE
                    // and 1 is ETHERNETSTATE.
                    switch ( parameterNames
                            .indexOf( parameterType.toUpperCase() ) )
                    {
                        case 0: // Ethernet UI Enable/Disable
                        {
                            // "0" leaves the usage setting as it is and succeeds without any
                            // service call.
                            if ( parameterValues.equalsIgnoreCase( "0" ) )
                            {
                                resultCode = STATUS_OK;
                            } else if ( parameterValues.equalsIgnoreCase( "1" ) )
                            {
                                // Acts only when usage is currently off. If it is already on,
                                // nothing is called and the result stays success.
                                if ( !addonService.getEthernetUIStatus() )
                                {
                                    addonService.setEthernetUIStatus( true );
                                    // After a 50 ms pause the flag is read back, and only that
                                    // read decides success, not the set call. A flag still off
                                    // gives STATUS_ERROR with an error document of type exception.
                                    Thread.sleep( 50 );
                                    if ( addonService.getEthernetUIStatus() )
                                    {
                                        resultCode = STATUS_OK;
                                    } else
                                    {
                                        // Set status request did not happen so
                                        // returning ERR_EXCEPTION
                                        result = XmlHelper.addParmError(
                                                XmlHelper.buildErrorDocument(
                                                        reqDoc,
                                                        "ComponentMgr",
                                                        "exception" ),
                                                "ComponentMgr", parameterType,
                                                parameterValues,
                                                "Error in enabling Ethernet UI" );
                                        // STATUS_ERROR lets the service go on with later
                                        // parameters, and this error document replaces the request
                                        // it works from.
                                        resultCode = STATUS_ERROR;
                                        return resultCode;
                                    }
                                }
                            } else if ( parameterValues.equalsIgnoreCase( "2" ) )
                            {

                                // Mirror of the enable path: it acts only when usage is currently
                                // on, then reads the flag back after 50 ms and expects it to be
                                // off.
                                if ( addonService.getEthernetUIStatus() )
                                {
                                    addonService.setEthernetUIStatus( false );
                                    Thread.sleep( 50 );
                                    if ( !addonService.getEthernetUIStatus() )
                                    {
                                        resultCode = STATUS_OK;
                                    } else
                                    {
                                        // Set status request did not happen so
                                        // returning ERR_EXCEPTION
                                        result = XmlHelper.addParmError(
                                                XmlHelper.buildErrorDocument(
                                                        reqDoc,
                                                        "ComponentMgr",
                                                        "exception" ),
                                                "ComponentMgr", parameterType,
                                                parameterValues,
                                                "Error in disabling Ethernet UI" );
                                        resultCode = STATUS_ERROR;
                                        return resultCode;
                                    }
                                }
                            } else
                            {
                                // Any other value, for example "3" or "on", fails with
                                // STATUS_ERROR, so later parameters still run. An empty value
                                // instead gives STATUS_INVALID and stops the request.
                                result = XmlHelper.addParmError( XmlHelper
                                        .buildErrorDocument( reqDoc,
                                                "ComponentMgr",
                                                "unsupported" ),
                                        "ComponentMgr", parameterType,
                                        parameterValues, "Wrong value of parm" );
                                resultCode = STATUS_ERROR;
                                return resultCode;
                            }
                            break;
                        } // end of case 0

                        case 1: // Internet connectivity through Ethernet Enable/Disable
                        {
                            // "0" leaves the connection state unchanged and succeeds.
                            if ( parameterValues.equalsIgnoreCase( "0" ) )
                            {
                                resultCode = STATUS_OK;
                            } else if ( parameterValues.equalsIgnoreCase( "1" ) )
                            {

                                // Turning the connection on needs usage enabled. With usage off,
                                // the request fails below without reading the state.
                                if ( addonService.getEthernetUIStatus() )
                                {
                                    // State codes match handleQuery: 0 off, 1 on, -1 not
                                    // supported, -2 read error. Only 0 leads to a set call; a
                                    // connection that is already on reaches the empty default and
                                    // counts as success.
                                    switch ( addonService.getEthernetState() )
                                    {
                                        case 0:
                                        {
                                            // Success here comes from the boolean that
                                            // setEthernetState returns, with no pause or read-back
                                            // as in the usage parameter.
                                            if ( addonService.setEthernetState( true ) )
                                            {
                                                resultCode = STATUS_OK;
                                            } else
                                            {
                                                result = XmlHelper.addParmError( XmlHelper
                                                        .buildErrorDocument( reqDoc,
                                                                "ComponentMgr",
                                                                "exception" ),
                                                        "ComponentMgr",
                                                        parameterType,
                                                        parameterValues,
                                                        "Error in turning on Ethernet Status" );
                                                resultCode = STATUS_ERROR;
                                                return resultCode;
                                            }
                                            break;
                                        }

                                        case -1:
                                        {
                                            result = XmlHelper.addParmError( XmlHelper
                                                    .buildErrorDocument( reqDoc,
                                                            "ComponentMgr",
                                                            "exception" ),
                                                    "ComponentMgr",
                                                    parameterType,
                                                    parameterValues,
                                                    "Ethernet feature is not Supported" );
                                            resultCode = STATUS_ERROR;
                                            return resultCode;
                                        }

                                        // -2 fails with the same message as a refused set call.
                                        case -2:
                                        {
                                            result = XmlHelper.addParmError( XmlHelper
                                                    .buildErrorDocument( reqDoc,
                                                            "ComponentMgr",
                                                            "exception" ),
                                                    "ComponentMgr",
                                                    parameterType,
                                                    parameterValues,
                                                    "Error in turning on Ethernet Status" );
                                            resultCode = STATUS_ERROR;
                                            return resultCode;
                                        }
                                        // Reached for state 1 and for any code not listed.
                                        // resultCode stays STATUS_OK and result stays ERR_SUCCESS.
                                        default:
                                        {
                                        } // no code
                                    }
                                } else
                                {
                                    result = XmlHelper.addParmError( XmlHelper
                                            .buildErrorDocument( reqDoc, "ComponentMgr",
                                                    "exception" ),
                                            "ComponentMgr", parameterType,
                                            parameterValues,
                                            "Failed to Turn On. Ethernet is disabled by admin" );
                                    resultCode = STATUS_ERROR;
                                    return resultCode;
                                }
                            } else if ( parameterValues.equalsIgnoreCase( "2" ) )
                            {

                                // Turning the connection off likewise needs usage enabled.
                                if ( addonService.getEthernetUIStatus() )
                                {
                                    // Only state 1 leads to setEthernetState(false). State 0,
                                    // already off, reaches the empty default and succeeds.
                                    switch ( addonService.getEthernetState() )
                                    {
                                        case 1:
                                        {
                                            if ( addonService.setEthernetState( false ) )
                                            {
                                                resultCode = STATUS_OK;
                                            } else
                                            {
                                                result = XmlHelper.addParmError(
                                                        XmlHelper.buildErrorDocument(
                                                                reqDoc,
                                                                "ComponentMgr",
                                                                "exception" ),
                                                        "ComponentMgr",
                                                        parameterType,
                                                        parameterValues,
                                                        "Error in turning off Ethernet Status" );
                                                resultCode = STATUS_ERROR;
                                                return resultCode;
                                            }
                                            break;
                                        }

                                        // -1 and -2 fail with STATUS_ERROR as in the turn-on path,
                                        // so the service continues with later parameters.
                                        case -1:
                                        {
                                            result = XmlHelper.addParmError( XmlHelper
                                                    .buildErrorDocument( reqDoc,
                                                            "ComponentMgr",
                                                            "exception" ),
                                                    "ComponentMgr",
                                                    parameterType,
                                                    parameterValues,
                                                    "Ethernet feature is not Supported" );
                                            resultCode = STATUS_ERROR;
                                            return resultCode;
                                        }

                                        case -2:
                                        {
                                            result = XmlHelper.addParmError( XmlHelper
                                                    .buildErrorDocument( reqDoc,
                                                            "ComponentMgr",
                                                            "exception" ),
                                                    "ComponentMgr",
                                                    parameterType,
                                                    parameterValues,
                                                    "Error in turning off Ethernet Status" );
                                            resultCode = STATUS_ERROR;
                                            return resultCode;
                                        }
                                        // Reached for state 0 and for unlisted codes; the call
                                        // succeeds without changing anything.
                                        default:
                                        {
                                        } // no code
                                    }
                                } else
                                {
                                    // ethernet is disabled by admin so
                                    // returning ERR_EXCEPTION
                                    result = XmlHelper.addParmError( XmlHelper
                                            .buildErrorDocument( reqDoc, "ComponentMgr",
                                                    "exception" ),
                                            "ComponentMgr", parameterType,
                                            parameterValues,
                                            "Failed to Turn Off.Ethernet is disabled by admin" );

                                    resultCode = STATUS_ERROR;
                                    return resultCode;
                                }
                            }

                            else
                            {
                                // Values other than "0", "1" and "2" are rejected with
                                // STATUS_ERROR, as for the usage parameter.
                                result = XmlHelper.addParmError( XmlHelper
                                        .buildErrorDocument( reqDoc,
                                                "ComponentMgr",
                                                "unsupported" ),
                                        "ComponentMgr", parameterType,
                                        parameterValues, "Wrong value of parm" );
                                resultCode = STATUS_ERROR;
                                return resultCode;
                            }
                            break;
                        } // end of case 1

                        default:
                        {
                            // Reached only when a name is in validParameterNames but has no case
                            // here.
                            result = XmlHelper.addParmError( XmlHelper
                                    .buildErrorDocument( reqDoc, "ComponentMgr",
                                            "unknown" ),
                                    "ComponentMgr", parameterType, parameterValues,
                                    "Wrong value of parm-name" );
                            // Like an unknown name, this STATUS_INVALID ends the whole request.
                            resultCode = STATUS_INVALID;
                        }
                    } // end of switch
                }// end of else not bond with mx service
            }// end of else blob param value is not null
        }// end of if for parameter types
        else
        // type is not matched and invalid
        {
            // An unknown parameter name, for example "WIFISTATE", returns STATUS_INVALID. The
            // service then replies with this document alone and runs no queries.
            result = XmlHelper.addParmError( XmlHelper
                    .buildErrorDocument( reqDoc, "ComponentMgr",
                            "unsupported" ),
                    "ComponentMgr", parameterType, parameterValues,
                    "Param type is not supported" );
            resultCode = STATUS_INVALID;
        }

                    // Reached on success, for the invalid cases and for "0" values; every
                    // STATUS_ERROR case has already returned.
                    return resultCode;
     
    }// end of handleParamter
    
     //Parameter types
     private String[] validParameterNames = 
    {
        "ETHERNETUSAGE", // Ethernet UI Enable/Disable
        "ETHERNETSTATE" // Internet connectivity through Ethernet Enable/Disable
    };
    //Query types
    private String[] validQueryNames = 
    {
        "VERSION", 
        "ETHERNETUSAGE",
        "ETHERNETSTATE"  
       
    };
}
