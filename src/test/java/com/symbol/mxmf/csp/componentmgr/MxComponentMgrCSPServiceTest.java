/*
 * Checks the CSP end to end over the same path FrameworkExample takes. Each test either calls
 * startDevice itself or lets send start the device with the addon field on its first request. It
 * then sends provisioning XML through CspBinder and asserts on the response text and on the
 * add-on's recorded Ethernet state. Errors are recognised by their desc text. JUnit makes a new
 * instance for each test, so addon and binder start fresh, while installDevice resets the static
 * handles.
 */
package com.symbol.mxmf.csp.componentmgr;

import static com.symbol.mxmf.csp.componentmgr.FrameworkExample.FRAMEWORK_UID;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.symbol.mxmf.CspBinder;
import com.symbol.stubs.DeviceAddonService;
import com.symbol.util.xml.XmlDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.stream.Collectors;

/**
 * Each job through the service as the framework runs it (FrameworkExample): started, bound, and
 * called on a worker thread by com.symbol.mxmf, with the device's add-on stand-in bound.
 */
@RunWith( RobolectricTestRunner.class )
public class MxComponentMgrCSPServiceTest
{
    /**
     * An answered query comes back as a parm with a value, so a parm-query left in the response
     * means it went unanswered.
     */
    private static final String USAGE_QUERY = "<parm-query name=\"EthernetUsage\"/>";

    /**
     * Tests may change its state before their first send, because the device only starts then;
     * queryAndDeviceErrors swaps in one built with false to get Ethernet reported as not
     * supported.
     */
    private DeviceAddonService addon = new DeviceAddonService( true );
    private CspBinder binder;

    private void startDevice( DeviceAddonService addon )
    {
        FrameworkExample.installDevice( new FrameworkExample.Framework(), addon );
        binder = FrameworkExample.bind( FrameworkExample.start() );
    }

    private String send( String request ) throws Exception
    {
        // Starts the device on first use with whatever addon holds at that moment; once
        // startDevice has run, its binder is kept.
        if ( binder == null )
        {
            startDevice( addon );
        }
        return FrameworkExample.call( () -> binder.processRequest( request ) );
    }

    private static String componentMgr( String body )
    {
        return "<wap-provisioningdoc><characteristic type=\"ComponentMgr\">" + body
                + "</characteristic></wap-provisioningdoc>";
    }

    /**
     * The value is inserted without escaping, so it must contain no quotes or markup.
     */
    private static String parm( String name, String value )
    {
        return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    @Test
    public void startRegistersWithTheFrameworkAndCopiesTheDsd() throws Exception
    {
        FrameworkExample.Framework framework = new FrameworkExample.Framework();
        FrameworkExample.installDevice( framework, addon );
        MxComponentMgrCSPService service = FrameworkExample.start();

        // Each asset line is trimmed and the lines are joined, so the expected registration is the
        // asset with indentation and line breaks removed.
        String registration = Files.readAllLines( Paths.get( "src/main/assets/RegisterCSP.xml" ) ).stream()
                .map( String::trim ).collect( Collectors.joining() );
        assertEquals( registration, framework.registrationXml );
        assertNotNull( framework.opaqueBlob );
        assertEquals( MxComponentMgrCSPService.opaqueBlob, framework.opaqueBlob );

        File dsd = new File( RuntimeEnvironment.getApplication().getCacheDir(), "ComponentMgr.dsd" );
        service.copyAssetToFile( "ComponentMgr.dsd", dsd.getPath() );
        assertArrayEquals( Files.readAllBytes( Paths.get( "src/main/assets/ComponentMgr.dsd" ) ),
                Files.readAllBytes( dsd.toPath() ) );
        // Waits for every child process of this JVM to exit, so a mode change made by a child has
        // finished before the mode is read.
        ProcessHandle.current().children().forEach( chmod -> chmod.onExit().join() );
        // Mode 644: owner read and write, everyone else read only.
        assertEquals( "rw-r--r--", PosixFilePermissions.toString( Files.getPosixFilePermissions( dsd.toPath() ) ) );
    }

    @Test
    public void ethernetUsageDisablesAndEnablesTheUi() throws Exception
    {
        // Value 2 turns the Ethernet UI off, so the answered query must report 2; value="1" or a
        // leftover parm-query fails the check.
        String off = send( componentMgr( parm( "EthernetUsage", "2" ) + USAGE_QUERY ) );
        assertFalse( addon.getEthernetUIStatus() );
        assertFalse( off, off.contains( "error" ) || off.contains( "parm-query" ) || off.contains( "value=\"1\"" ) );

        String on = send( componentMgr( parm( "EthernetUsage", "1" ) + USAGE_QUERY ) );
        assertTrue( addon.getEthernetUIStatus() );
        assertFalse( on, on.contains( "error" ) || on.contains( "parm-query" ) || on.contains( "value=\"2\"" ) );
    }

    @Test
    public void ethernetStateTurnsEthernetOffAndOnWhileUsageIsEnabled() throws Exception
    {
        // Starts with Ethernet on so that 2 has a real change to make: 2 gives state 0 and 1 gives
        // state 1, with usage enabled as the addon is built.
        addon.setEthernetState( true );
        String off = send( componentMgr( parm( "EthernetState", "2" ) ) );
        assertEquals( 0, addon.getEthernetState() );
        String on = send( componentMgr( parm( "EthernetState", "1" ) ) );
        assertEquals( 1, addon.getEthernetState() );
        assertFalse( off + on, ( off + on ).contains( "error" ) );
    }

    @Test
    public void queriesAnswerVersionUsageAndStateStampedWithTheDsdVersion() throws Exception
    {
        // With the UI off the usage query answers 2, and Ethernet reports 2 for off; the
        // response's characteristic is stamped version 4.4.
        addon.setEthernetUIStatus( false );
        String response = send( componentMgr(
                "<parm-query name=\"Version\"/>" + USAGE_QUERY + "<parm-query name=\"EthernetState\"/>" ) );
        assertTrue( response, response.contains( "type=\"ComponentMgr\" version=\"4.4\"" ) );
        assertTrue( response, response.contains( parm( "Version", "1.0" ) ) );
        assertTrue( response, response.contains( parm( "EthernetUsage", "2" ) ) );
        assertTrue( response, response.contains( parm( "EthernetState", "2" ) ) );
    }

    @Test
    public void processRequestWithMapAnswersAsProcessRequest() throws Exception
    {
        String request = componentMgr( parm( "EthernetUsage", "2" ) + USAGE_QUERY );
        String plain = send( request );
        // Sent after the same request has already applied, so both calls see the UI off and must
        // give identical text; the empty map changes nothing.
        String withMap = FrameworkExample.call( () -> binder.processRequestWithMap( request, new HashMap<>() ) );
        assertEquals( plain, withMap );
    }

    @Test
    public void wholeRequestsAreRejected() throws Exception
    {
        // A characteristic version above 4.4 is refused as a whole.
        String newer = send( "<wap-provisioningdoc><characteristic type=\"ComponentMgr\" version=\"4.5\">"
                + parm( "EthernetUsage", "2" ) + "</characteristic></wap-provisioningdoc>" );
        assertTrue( newer, newer.contains( "desc=\"The DSD version is higher than current supported DSD 4.4\"" ) );

        String otherType = send( "<wap-provisioningdoc><characteristic type=\"Clock\">"
                + parm( "EthernetUsage", "2" ) + "</characteristic></wap-provisioningdoc>" );
        assertTrue( otherType, otherType.contains( "desc=\"Characteristic Error\"" ) );

        // Same UID but a different name, so the caller is no longer com.symbol.mxmf.
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() )
                .setNameForUid( FRAMEWORK_UID, "com.example.other" );
        String stranger = send( componentMgr( parm( "EthernetUsage", "2" ) ) );
        assertTrue( stranger, stranger.contains( "desc=\"Caller is Unauthorized\"" ) );
        // Still true as the addon was built, showing that none of the refused requests disabled
        // the UI.
        assertTrue( addon.getEthernetUIStatus() );
    }

    @Test
    public void parmErrors() throws Exception
    {
        // An empty value rejects the parm, and the Version query after it is expected back
        // unanswered.
        String empty = send( componentMgr( parm( "EthernetUsage", "" ) + "<parm-query name=\"Version\"/>" ) );
        assertTrue( empty, empty.contains( "desc=\"Param value is null or empty\"" ) );
        assertTrue( "returned alone: " + empty, empty.contains( "<parm-query name=\"Version\"/>" ) );

        String unknown = send( componentMgr( parm( "WifiUsage", "1" ) ) );
        assertTrue( unknown, unknown.contains( "desc=\"Param type is not supported\"" ) );

        // Value 3 is out of range and gets its own error, but here Version is still answered with
        // 1.0, unlike in the empty-value case.
        String wrong = send( componentMgr( parm( "EthernetUsage", "3" ) + "<parm-query name=\"Version\"/>" ) );
        assertTrue( wrong, wrong.contains( "desc=\"Wrong value of parm\"" ) );
        assertTrue( wrong, wrong.contains( parm( "Version", "1.0" ) ) );

        // With usage disabled, a request to turn Ethernet on is refused with the admin message and
        // the state stays 0.
        addon.setEthernetUIStatus( false );
        String byAdmin = send( componentMgr( parm( "EthernetState", "1" ) ) );
        assertTrue( byAdmin, byAdmin.contains( "Ethernet is disabled by admin" ) );
        assertEquals( 0, addon.getEthernetState() );
    }

    @Test
    public void queryAndDeviceErrors() throws Exception
    {
        // With no add-on registered, settings and queries both fail with Not bind with Mx service,
        // and settings also get a Binding Error desc.
        startDevice( null );
        String unbound = send( componentMgr( parm( "EthernetUsage", "1" ) ) );
        assertTrue( unbound, unbound.contains( "desc=\"Binding Error\"" ) );
        assertTrue( unbound, unbound.contains( "desc=\"Not bind with Mx service\"" ) );
        String unboundQuery = send( componentMgr( USAGE_QUERY ) );
        assertTrue( unboundQuery, unboundQuery.contains( "desc=\"Not bind with Mx service\"" ) );
        // Built directly, without the service, with a null second argument; handleQuery is
        // expected to return Characteristic.ERROR and keep the error XML in getLastError.
        ComponentMgrCharacteristic earlier = new ComponentMgrCharacteristic( RuntimeEnvironment.getApplication(), null );
        assertEquals( Characteristic.ERROR, earlier.handleQuery( "EthernetState", new XmlDocument( componentMgr( "" ) ) ) );
        assertTrue( earlier.getLastError(), earlier.getLastError().contains( "desc=\"Not bind with Mx service\"" ) );

        // startDevice installs and starts a new service and replaces binder, so send reuses that
        // binder instead of starting lazily.
        addon = new DeviceAddonService( false );
        startDevice( addon );
        String noEthernet = send( componentMgr( parm( "EthernetState", "1" ) + "<parm-query name=\"EthernetState\"/>" ) );
        assertTrue( noEthernet, noEthernet.contains( "desc=\"Ethernet feature is not Supported\"" ) );
        // The state query is answered with this text in place of a number, while the setting gets
        // the Ethernet feature is not Supported desc.
        assertTrue( noEthernet, noEthernet.contains( parm( "EthernetState", "Ethernet feature is not supported" ) ) );

        String unknown = send( componentMgr( "<parm-query name=\"WifiUsage\"/>" ) );
        assertTrue( unknown, unknown.contains( "desc=\"Param query is not supported\"" ) );
    }
}
