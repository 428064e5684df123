/*
 * Runs the component manager CSP service in Robolectric the way the framework does, always in the
 * same order. installDevice registers binders for the framework component and for the add-on and
 * system information intents, and makes the calling UID resolve to com.symbol.mxmf. start creates
 * the service, sends a start command and idles the main looper so that the posted connection
 * callbacks run. bind takes the CspBinder from onBind, and call sends one request on a worker
 * thread while pumping the main looper. The test class reuses these steps, and Framework records
 * what registration delivered.
 */
package com.symbol.mxmf.csp.componentmgr;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.symbol.mxmf.CspBinder;
import com.symbol.mxmf.MxFrameworkInterface;
import com.symbol.osx.proxyframework.ISystemInformationReporting;
import com.symbol.stubs.DeviceAddonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The device management framework's part, under Robolectric: registers the framework and the
 * device's services, starts and binds the CSP service, and sends it each request file named in
 * -Drequests (comma-separated), printing each response. See the README for the command.
 */
@RunWith( RobolectricTestRunner.class )
public class FrameworkExample
{
    /**
     * Package of the framework's bound component and also the name given to FRAMEWORK_UID, so
     * requests appear to come from the framework; the tests remap that UID to another name to get
     * an unauthorized caller.
     */
    static final String FRAMEWORK_PACKAGE = "com.symbol.mxmf";
    /**
     * The UID that ShadowBinder reports as the caller and that the package manager maps to
     * FRAMEWORK_PACKAGE; it only has to match in both places.
     */
    static final int FRAMEWORK_UID = 10042;

    /**
     * The framework's side of the registration: prints what the CSP hands over and keeps it.
     */
    static class Framework extends MxFrameworkInterface.Stub
    {
        /**
         * Set by registerCsp and null until the framework connection has been delivered by idling
         * the main looper; the test compares this with the RegisterCSP.xml asset and opaqueBlob
         * with the service's static blob.
         */
        String registrationXml;
        String opaqueBlob;

        @Override
        public void registerCsp( String registrationXml, String opaqueBlob )
        {
            this.registrationXml = registrationXml;
            this.opaqueBlob = opaqueBlob;
            System.out.println( "Registration received: " + registrationXml );
            // Prints only the blob's length, so a null blob throws NullPointerException here.
            System.out.println( "Opaque blob: " + opaqueBlob.length() + " characters" );
        }
    }

    /**
     * Registers the framework and, when addon is not null, the device's services for the intents
     * the CSP binds, and makes com.symbol.mxmf the caller.
     */
    static void installDevice( Framework framework, DeviceAddonService addon )
    {
        // These handles are static, so a handle bound by an earlier run in the same class loader
        // would survive into this one; clearing them lets a null addon really leave the add-on
        // unbound.
        MxComponentMgrCSPService.addonService = null;
        MxComponentMgrCSPService.systemInfoReporter = null;
        ShadowApplication app = shadowOf( RuntimeEnvironment.getApplication() );
        // Any bindService aimed at this exact component receives the Framework binder in
        // onServiceConnected.
        app.setComponentNameAndServiceForBindService(
                new ComponentName( FRAMEWORK_PACKAGE, "com.symbol.mxmf.MxFrameworkService" ), framework );
        // With no addon nothing answers the add-on intent, so addonService stays null;
        // queryAndDeviceErrors relies on this for its binding errors.
        if ( addon != null )
        {
            app.setComponentNameAndServiceForBindServiceForIntent(
                    new Intent( "com.symbol.osx.proxyframework.IMxAddonServiceManager" ),
                    new ComponentName( "com.symbol.osx", "MxAddonService" ), addon );
        }
        // The reporting intent is always answered, with an empty Stub, because that interface
        // declares no methods.
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent( ISystemInformationReporting.class.getName() ),
                new ComponentName( "com.symbol.osx", "SystemInformationReporting" ),
                new ISystemInformationReporting.Stub() {} );
        // Together these make the calling UID 10042 and its package name com.symbol.mxmf, as if
        // the framework made the binder call.
        ShadowBinder.setCallingUid( FRAMEWORK_UID );
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() )
                .setNameForUid( FRAMEWORK_UID, FRAMEWORK_PACKAGE );
    }

    /**
     * Starts the service as the framework does: create, then a start command.
     */
    static MxComponentMgrCSPService start()
    {
        // startCommand( 0, 1 ) passes flags 0 and start id 1.
        MxComponentMgrCSPService service = Robolectric.buildService( MxComponentMgrCSPService.class )
                .create().startCommand( 0, 1 ).get();
        // Robolectric posts onServiceConnected to the main looper; idling runs those callbacks, so
        // on return registration has happened and the handles are set.
        shadowOf( Looper.getMainLooper() ).idle();
        return service;
    }

    /**
     * Calls onBind directly, so no connection is involved; the cast throws ClassCastException if
     * onBind returns another binder type.
     */
    static CspBinder bind( MxComponentMgrCSPService service )
    {
        return (CspBinder) service.onBind( new Intent( RuntimeEnvironment.getApplication(),
                MxComponentMgrCSPService.class ) );
    }

    /**
     * Runs a binder call on a worker thread, as a binder thread does on a device, while this main
     * thread idles the main looper so that the service's connections arrive.
     */
    static String call( Callable<String> binderCall ) throws Exception
    {
        FutureTask<String> task = new FutureTask<String>( binderCall );
        new Thread( task ).start();
        // Polls every 5 ms and idles between polls, so the callbacks the call waits for get run;
        // there is no time limit.
        while ( !task.isDone() )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 5 );
        }
        // Returns the response, or rethrows the call's exception wrapped in ExecutionException.
        return task.get();
    }

    @Test
    public void run() throws Exception
    {
        installDevice( new Framework(), new DeviceAddonService( true ) );
        CspBinder binder = bind( start() );
        // Names are comma-separated and trimmed, so "a.xml, b.xml" reads two files; with requests
        // unset, the split gives one empty name.
        for ( String file : System.getProperty( "requests", "" ).split( "," ) )
        {
            // Decoded as UTF-8 so the request text does not depend on the platform charset.
            String request = new String( Files.readAllBytes( Paths.get( file.trim() ) ), StandardCharsets.UTF_8 );
            System.out.println( "Request " + file.trim() + ":" );
            System.out.println( call( () -> binder.processRequest( request ) ) );
        }
    }
}
