/*
 * Stand-in for the device's add-on service: keeps the Ethernet UI status and the Ethernet state
 * (1 on, 0 off) in memory. A device without Ethernet reports state -1, and setting its state fails.
 */
package com.symbol.stubs;

import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;

public class DeviceAddonService extends IMxAddonServiceManager.Stub
{
    private boolean uiEnabled = true;
    private int state;

    public DeviceAddonService( boolean hasEthernet )
    {
        state = hasEthernet ? 0 : -1;
    }

    @Override
    public synchronized boolean getEthernetUIStatus()
    {
        return uiEnabled;
    }

    @Override
    public synchronized boolean setEthernetUIStatus( boolean enable )
    {
        uiEnabled = enable;
        return true;
    }

    @Override
    public synchronized int getEthernetState()
    {
        return state;
    }

    @Override
    public synchronized boolean setEthernetState( boolean on )
    {
        if ( state == -1 )
        {
            return false;
        }
        state = on ? 1 : 0;
        return true;
    }
}
