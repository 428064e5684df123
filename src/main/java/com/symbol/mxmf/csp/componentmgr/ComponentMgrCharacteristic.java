/*
 * Manages two Ethernet settings through an add-on service binder: whether Ethernet may be used,
 * and whether it is on. handleParameter checks the name, the value and the binder in that order.
 * It then dispatches on the name's position in validParmNamesList, where "0" leaves a setting
 * unchanged, "1" turns it on and "2" turns it off. handleQuery answers VERSION, ETHERNETUSAGE and
 * ETHERNETSTATE by putting the answer in lastError. Failures build an XML error into the caller's
 * document and keep the returned text in lastError.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;
import com.symbol.util.xml.XmlDocument;
import com.symbol.util.xml.XmlHelper;

import java.util.Locale;

public class ComponentMgrCharacteristic extends Characteristic {
    /**
     * Value codes shared by both handlers: "0" means no change when setting, and "1" and "2" mean
     * on and off both when setting and when reporting a query.
     */
    private static final String ZERO = "0";
    private static final String ONE = "1";
    private static final String TWO = "2";
    private static String TAG = "ComponentMgrCharacteristic";

    /**
     * Static, so every instance shares the binder passed to the most recent constructor, and a
     * null passed there disables the service calls of all instances.
     */
    private static IMxAddonServiceManager mIMxAddonServiceManager;
    /**
     * Reset at the start of each handler, so its value only matters within one call.
     */
    private int returnVal = SUCCESS;

    /**
     * Order matters: handleParameter switches on the index, so ETHERNETUSAGE is case 0 and
     * ETHERNETSTATE case 1.
     */
    private String[] validParmNames = { "ETHERNETUSAGE", "ETHERNETSTATE" };
    /**
     * VERSION must stay at index 0, because handleQuery exempts only index 0 from the binder check
     * and switches on these indexes.
     */
    private String[] validQueryNames = { "VERSION", "ETHERNETUSAGE", "ETHERNETSTATE" };
    private Context context;

    /**
     * Fills the inherited name lists once per instance. The context is used only by the VERSION
     * query.
     */
    public ComponentMgrCharacteristic(Context con, IMxAddonServiceManager addonServiceBinder) {
        initializeParameterNames(validParmNames);
        initializeQueryNames(validQueryNames);
        context = con;
        mIMxAddonServiceManager = addonServiceBinder;
    }

    @Override
    public int handleParameter(String parmName, String parmValue, XmlDocument out)
            throws RemoteException, InterruptedException {
        // Cleared first so that an error text from an earlier call is not reported for this one.
        returnVal = SUCCESS;
        lastError = "ERR_SUCCESS";

        if (MxComponentMgrCSPService.debugLogging) {
            Log.d(TAG, "param Type is in handleParameter:: " + parmName);
        }

        // Matching is case-insensitive, for example "ethernetState" becomes "ETHERNETSTATE". A
        // null parmName throws NullPointerException here.
        if (!validParmNamesList.contains(parmName.toUpperCase(Locale.ENGLISH))) {
            lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","unsupported"),"ComponentMgr", parmName, parmValue, "Param type is not supported");
            return ERROR;
        }

        if (MxComponentMgrCSPService.debugLogging) {
            Log.d(TAG, "param Type is in handleParameter:: " + parmName + "  value is ::" + parmValue);
        }

        // Checked after the name, so an unsupported name is reported before a missing value.
        if ((parmValue == null) || (parmValue.isEmpty())) {
            lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","invalid"),"ComponentMgr", parmName, parmValue, "Param value is null or empty");
            return ERROR;
        }

        if ( mIMxAddonServiceManager == null) {
            lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","Binding Error"),"ComponentMgr", "Reason", "Not Bind", "Not bind with Mx service");
            return ERROR;
        }

        // The contains check above guarantees an index of 0 or 1 here.
        switch (validParmNamesList.indexOf(parmName.toUpperCase(Locale.ENGLISH))) {
            // ETHERNETUSAGE: "1" enables and "2" disables the Ethernet UI status, and each does
            // nothing when the status already matches.
            case 0://update the ethernet UI status as per the parm value ;
                if (parmValue.equalsIgnoreCase(ZERO)) {
                    returnVal  = SUCCESS;
                } else if (parmValue.equalsIgnoreCase(ONE)) {
                    if (!mIMxAddonServiceManager.getEthernetUIStatus()) {
                        // The status is read again after a 50 ms pause to confirm the change took
                        // effect. Interrupting the pause throws InterruptedException to the
                        // caller.
                        mIMxAddonServiceManager.setEthernetUIStatus(true);
                        Thread.sleep(50);
                        if(mIMxAddonServiceManager.getEthernetUIStatus()){
                            returnVal = SUCCESS;
                        } else {
                            lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Error in enabling Ethernet UI");
                            // Failures after validation return EXCEPTION (1), not ERROR (-1),
                            // which is kept for name, value and binding problems.
                            returnVal = EXCEPTION;
                            return returnVal;
                        }
                    } else {//Already Ethernet UI is enable ,so return Success ;
                        returnVal = SUCCESS;
                    }
                } else if (parmValue.equalsIgnoreCase(TWO)) {
                    if (mIMxAddonServiceManager.getEthernetUIStatus()) {
                        mIMxAddonServiceManager.setEthernetUIStatus(false);
                        Thread.sleep(50);
                        if(!mIMxAddonServiceManager.getEthernetUIStatus()){
                            returnVal = SUCCESS;
                        } else {
                            lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Error in disabling Ethernet UI");
                            returnVal = EXCEPTION;
                            return returnVal;
                        }
                    } else {//Already Ethernet UI is disable ,so return Success ;
                        returnVal = SUCCESS;
                    }
                } else {
                    // Any value other than "0", "1" or "2", for example "on" or "3", is rejected
                    // here.
                    lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","unsupported"),"ComponentMgr", parmName, parmValue, "Wrong value of parm");
                    returnVal = EXCEPTION;
                    return returnVal;
                }
                break;

            // ETHERNETSTATE can only be changed while the UI status from ETHERNETUSAGE is enabled.
            // Otherwise both "1" and "2" fail with the admin message.
            case 1://update the ethernet status as per the parm value ;
                if (parmValue.equalsIgnoreCase(ZERO)) {
                    returnVal  =SUCCESS;
                } else if (parmValue.equalsIgnoreCase(ONE)) {
                    if (mIMxAddonServiceManager.getEthernetUIStatus()) {
                        // The state codes read here are 0 for off, 1 for on, -1 for not supported
                        // and -2 for an error. Any other code matches no case and leaves returnVal
                        // at SUCCESS.
                        switch (mIMxAddonServiceManager.getEthernetState()) {
                            case 0:
                                // Unlike the UI status, the result of setEthernetState is taken
                                // from its boolean return, with no pause and no re-read.
                                if (mIMxAddonServiceManager.setEthernetState(true)) {
                                    returnVal = SUCCESS;
                                } else {
                                    lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Error in turning on Ethernet Status");
                                    returnVal = EXCEPTION;
                                    return returnVal;
                                }
                                break;
                            case 1://Ethernet enabled
                                returnVal = SUCCESS;
                                break;
                            case -1:
                                lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Ethernet feature is not Supported");
                                returnVal = EXCEPTION;
                                return returnVal;
                            case -2://Exception
                                lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Error in turning on Ethernet Status");
                                returnVal = EXCEPTION;
                                return returnVal;
                        }
                    } else {
                        returnVal = EXCEPTION;
                        lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Failed to Turn On. Ethernet is disabled by admin");
                        return returnVal;
                    }
                } else if (parmValue.equalsIgnoreCase(TWO)) {
                    if (mIMxAddonServiceManager.getEthernetUIStatus()) {
                        // Turning off mirrors turning on: 0 is already off and succeeds, and only
                        // state 1 calls setEthernetState(false).
                        switch (mIMxAddonServiceManager.getEthernetState()) {
                            case 0:
                                //Already Ethernet Status is disabled,so return Success ;
                                returnVal = SUCCESS;
                                break;
                            case 1:
                                if (mIMxAddonServiceManager.setEthernetState(false)) {
                                    returnVal = SUCCESS;
                                } else {//Failed to disable the Ethernet Status
                                    lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Error in turning off Ethernet Status");
                                    returnVal = EXCEPTION;
                                    return returnVal;
                                }
                                break;
                            case -1:
                                lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Ethernet feature is not Supported");
                                returnVal = EXCEPTION;
                                return returnVal;
                            case -2:
                                lastError =  XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Error in turning off Ethernet Status");
                                returnVal = EXCEPTION;
                                return returnVal;
                        }
                    } else {
                        returnVal = EXCEPTION;
                        lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","exception"),"ComponentMgr", parmName, parmValue, "Failed to Turn Off.Ethernet is disabled by admin");
                        return returnVal;
                    }
                } else {//wrong value of on-off,so return invalid parm ;
                    lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","unsupported"),"ComponentMgr", parmName, parmValue, "Wrong value of parm");
                    returnVal = EXCEPTION;
                    return returnVal;
                }
                break;

            default://wrong value of parm-name ;
                lastError =  XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","unknown"),"ComponentMgr", parmName, parmValue, "Wrong value of parm-name");
                returnVal = ERROR;
                return returnVal;
        }
        // Reached only through a break, so returnVal is SUCCESS at this point.
        return returnVal;
    }

    /**
     * The answer is written to lastError and the return value only reports success. Unknown names,
     * and a usage or state query with no binder, return ERROR. lastError is not reset first.
     */
    @Override
    public int handleQuery(String parmName, XmlDocument out)
            throws PackageManager.NameNotFoundException, RemoteException {

        // Unlike handleParameter, lastError is not cleared here, so a branch that assigns nothing
        // leaves the earlier text in place.
        if (MxComponentMgrCSPService.debugLogging) {
            Log.d(TAG, "handleQuery method::" + parmName);
        }

        returnVal = SUCCESS;

        // The query name is passed as both the parameter name and the value of the error entry. A
        // null name throws NullPointerException.
        if (!validQueryNamesList.contains(parmName.toUpperCase(Locale.ENGLISH))) {
            lastError =  XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","unsupported"),"ComponentMgr", parmName, parmName, "Param query is not supported");
            return ERROR;
        }
        // The usage and state queries call the service, so a null binder is rejected as in
        // handleParameter.
        if ((mIMxAddonServiceManager == null) && (validQueryNamesList.indexOf(parmName.toUpperCase(Locale.ENGLISH)) > 0)) {
            lastError = XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","Binding Error"),"ComponentMgr", "Reason", "Not Bind", "Not bind with Mx service");
            return ERROR;
        }
        switch (validQueryNamesList.indexOf(parmName.toUpperCase(Locale.ENGLISH))) {
            case 0://VERSION;
                // VERSION needs no binder. It reads the versionName of this app's own package, and
                // a NameNotFoundException propagates to the caller.
                lastError = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                returnVal  = SUCCESS;
                break;
            case 1://ETHERNETUSAGE ;
                // The answer uses the same codes as setting it: the UI status true gives "1", and
                // false gives "2".
                if (mIMxAddonServiceManager.getEthernetUIStatus()) {
                    lastError = ONE;
                } else {
                    lastError = TWO;
                }
                returnVal = SUCCESS;
                break;
            case 2://ETHERNETSTATE ;
                // The service is read once, so every branch sees the same state. SUCCESS is
                // returned even for -1 and -2, with a message in lastError. Any other code leaves
                // lastError at its earlier value.
                final int state = mIMxAddonServiceManager.getEthernetState();
                if (state == 1) {
                    lastError = ONE;
                } else if (state == 0) {
                    lastError = TWO;
                } else if (state == -2) {
                    lastError = "Error while getting the state of ethernet";
                } else if (state == -1) {
                    lastError = "Ethernet feature is not supported";
                }
                returnVal = SUCCESS;
                break;

            default:
                // Unreachable for listed names, since the contains check above already rejected
                // every unlisted name.
                lastError =   XmlHelper.addParmError(XmlHelper.buildErrorDocument(out,"ComponentMgr","invalid"),"ComponentMgr", parmName, parmName, "Wrong value of param - query");
                returnVal = ERROR;
                break;
        }
        return returnVal;
    }
}
