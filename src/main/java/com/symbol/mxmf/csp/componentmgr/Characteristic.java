/*
 * Defines the base contract for a named configuration characteristic. Callers pass parameters to
 * handleParameter and queries to handleQuery, then read getLastError for the outcome text. Both
 * handlers return SUCCESS here, and subclasses fill the accepted-name lists through the two
 * initialize methods.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.symbol.util.xml.XmlDocument;

import java.util.ArrayList;

public class Characteristic
{
    /**
     * These result codes are static but not final, so a reassignment would change them for every
     * subclass and caller that compares against them.
     */
    public static int SUCCESS = 0;
    public static int ERROR = -1;
    public static int EXCEPTION = 1;
    public static final String DSD_VERSION = "4.4";

    public ArrayList<String> validParmNamesList = new ArrayList<String>();
    public ArrayList<String> validQueryNamesList = new ArrayList<String>();
    /**
     * Holds either an error text or, for queries in subclasses, the answer itself, and persists
     * between calls until a handler overwrites it.
     */
    public String lastError = "ERR_SUCCESS";

    public int handleParameter(String parmName, String parmValue, XmlDocument out)
            throws RemoteException, InterruptedException
    {
        return SUCCESS;
    }

    public int handleQuery(String param, XmlDocument out)
            throws PackageManager.NameNotFoundException, RemoteException {
        return SUCCESS;
    }

    /**
     * Appends to the list without clearing it, so a second call keeps duplicates, and a null array
     * throws NullPointerException on length.
     */
    public void initializeParameterNames(String[] validParmNames)
    {
        for (int i = 0; i < validParmNames.length; i++) {
            validParmNamesList.add(validParmNames[i]);
        }
    }

    public void initializeQueryNames(String[] validQueryNames) {
        for (int i = 0; i < validQueryNames.length; i++) {
            validQueryNamesList.add(validQueryNames[i]);
        }
    }

    public Characteristic createSubCharacteristic(String subType) {
        return null;
    }

    public void closeCharacteristic() {
    }

    public String getLastError() {
        return lastError;
    }

}
