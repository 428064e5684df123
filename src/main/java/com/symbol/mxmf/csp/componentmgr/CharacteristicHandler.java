/*
 * Base for the characteristic handlers. handleParameter and handleQuery here accept anything and
 * return STATUS_OK, so a subclass overrides them. It registers the names it accepts through
 * addParameterNames and addQueryNames, and leaves its answer or error document in result for
 * getResult.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.symbol.util.xml.XmlDocument;

import java.util.ArrayList;

public class CharacteristicHandler
{
	//Constants
	public static int STATUS_OK = 0;
	public static int STATUS_INVALID = -1;
	public static int STATUS_ERROR = 1;
	
    /**
     * Names keep insertion order, and subclasses use each name's position as a switch index.
     */
    public ArrayList parameterNames = new ArrayList();
    public ArrayList queryNames = new ArrayList();
    public String result = "ERR_SUCCESS";
    
    public int handleParameter(String parameterType, String values, XmlDocument reqDoc) throws RemoteException, InterruptedException
    {
        return STATUS_OK;
    }
    public int handleQuery(String paramQuery, XmlDocument request) throws PackageManager.NameNotFoundException, RemoteException 
    {
        return STATUS_OK;
    }
    public String getResult()
    {
        return result;
    }
    
    public void addParameterNames(String[] names)
    {
        for (int i = 0; i < names.length; i++) {
            parameterNames.add(names[i]);
     }
    }
    public void addQueryNames(String[] names)
    {
        for (int i = 0; i < names.length; i++) {
            queryNames.add(names[i]);
        }
    }
	
}
