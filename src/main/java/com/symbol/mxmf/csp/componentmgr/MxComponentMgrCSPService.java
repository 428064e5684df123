/*
 * Android service that hosts the ComponentMgr configuration endpoint. onCreate reads the
 * RegisterCSP.xml asset and copies the ComponentMgr.dsd asset to the path named by its DsdFile
 * parm. onStartCommand binds the Mx framework service, and onBind hands out a CspRequestHandler.
 * That handler binds the addon manager and system information reporter, waits for them with
 * waitForServices, checks the request and then calls handleRequest. handleRequest runs every
 * parameter and then every query through a fresh EthernetCharacteristicHandler, stops early on
 * STATUS_INVALID, and unbinds the addon manager whenever a handler ran.
 */
package com.symbol.mxmf.csp.componentmgr;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;
import com.symbol.osx.proxyframework.ISystemInformationReporting;
import com.symbol.util.xml.XmlDocument;
import com.symbol.util.xml.XmlHelper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class MxComponentMgrCSPService extends Service
{

    static final String LOG_TAG = "MxComponentMgrCSPService";
    com.symbol.mxmf.MxFrameworkInterface frameworkHandle;
    /**
     * Filled once in onCreate from the RegisterCSP.xml asset.
     */
    String registrationXml = null;
    static String opaqueBlob;

    /**
     * Static references the handlers depend on. This class reads them but never assigns them, and
     * waitForServices polls both.
     */
    static IMxAddonServiceManager addonService;
    static ISystemInformationReporting systemInfoReporter = null;
    private ISystemInformationReporting localSystemInfo = null;

    /**
     * Gates every Log call in these classes; stack traces are printed regardless.
     */
    public static Boolean debugLogging = false;
    /**
     * CspRequestHandler compares this with Build.VERSION.SDK_INT, and lower levels get an
     * unsupported error.
     */
    static int MIN_SDK_VERSION = 19;
   
    /**
     * Replaced with a fresh handler for each ComponentMgr request, so no per-request state carries
     * over; only the static addon reference is shared.
     */
    private EthernetCharacteristicHandler characteristicHandler;

    ServiceConnection frameworkConnection = new MxFrameworkConnection( this ); 

    /**
     * Each line is trimmed and joined with no separator, so "<a>" followed by "  <b/>" becomes
     * "<a><b/>". Any failure prints the stack trace and returns null, which onCreate passes on to
     * XmlDocument.
     */
    private String readAsset( String assetName )
    {
        String xml = null;

        try
        {
            BufferedReader br = new BufferedReader( new InputStreamReader( getAssets().open( assetName ) ) );
            StringBuilder sb = new StringBuilder();

            String s;
            while ( ( s = br.readLine() ) != null )
            {
                sb.append( s.trim() );
            }
            br.close();
            xml = sb.toString();
            if ( debugLogging )
            {
                Log.d( LOG_TAG, "getXml: >> sb.toString() = " + sb.toString() );
            }
        } catch ( Exception ex )
        {
            ex.printStackTrace();
        }

        return xml;
    } // readAsset
    
    /**
     * A request without a DSD version counts as compatible. Otherwise both strings are parsed as
     * floats, and the request's version must not exceed Characteristic.DSD_VERSION. A string that
     * is not a number makes Float.valueOf throw NumberFormatException out of this method.
     */
    final boolean isDsdVersionSupported( String reqXml )
    {
        boolean bCompatible = true;
        XmlDocument reqDoc = new XmlDocument( reqXml);
        final String dsdVerStr = XmlHelper.getDsdVersion( reqDoc, "ComponentMgr" );
        if ( dsdVerStr != null )
        {
            if ( Float.valueOf( dsdVerStr ) <= Float.valueOf( Characteristic.DSD_VERSION ) )
            {
            }
            else
            {
                bCompatible = false;
            }
        }

        return bCompatible;
    } // isDsdVersionSupported

    /**
     * Only the first characteristic type is examined. If it is not ComponentMgr, case ignored, the
     * reply is a characteristic error document built without the request, and no handler runs.
     */
    final String handleRequest( String request )
    {
        String paramType[] = new String[1];
        String paramName[] = new String[1];
        String paramValue[] = new String[1];
        XmlDocument reqDoc = new XmlDocument( request );

        String[] characteristicType = XmlHelper.getCharacteristicTypes( reqDoc );
        if ( !characteristicType[0].equalsIgnoreCase( "ComponentMgr" ) )
        {
            paramName[0] = "Reason";
            paramValue[0] = "Not Found";
            paramType[0] = "Characteristic Types is not Component Mgr";
            request = XmlHelper.buildCharacteristicError( null, "ComponentMgr", "Characteristic Error", paramName, paramValue, paramType ).toXmlString(false);
        }
        else
        {
            if ( debugLogging )
            {
                Log.d( LOG_TAG, "Type is " + characteristicType[0] );
            }
            // Gets the current static addon reference, which is null if waitForServices timed out;
            // the handler then answers with a binding error.
            characteristicHandler = new EthernetCharacteristicHandler( this, addonService);
             
            String[] pt = XmlHelper.getParmNames( reqDoc, "ComponentMgr" );
            for ( int n = 0; n < pt.length; n++ )
            {
                if ( debugLogging )
                {
                    Log.d( LOG_TAG, "param Type is " + pt[n] );
                }

                int resultCode = CharacteristicHandler.STATUS_OK;
                try
                {
                    // The name is trimmed for the handler but looked up untrimmed. The value is
                    // trimmed, so "  1 " arrives as "1".
                    resultCode = characteristicHandler.handleParameter( pt[n].trim(),
                            XmlHelper.getParmValue( reqDoc, "ComponentMgr", pt[n] ).trim(),reqDoc );
                    if (EthernetCharacteristicHandler.STATUS_ERROR == resultCode)
    				{
                    	// On STATUS_ERROR the error document replaces both request and reqDoc, so
                    	// the remaining parameters and the queries read it, and it becomes the
                    	// reply.
                    	request = characteristicHandler.getResult();
                    	reqDoc = new XmlDocument(request);
    				}
                    else if(EthernetCharacteristicHandler.STATUS_INVALID == resultCode)
                    {
                    	// On STATUS_INVALID the handler's error document is the whole reply. The
                    	// remaining parameters and all queries are skipped, after the addon
                    	// service is unbound.
                    	request = characteristicHandler.getResult(); 
                    	unbindAddonService();
                    	return request;	
                    }
                } catch ( Exception e )
                {
                    // An exception from the handler is logged, and the loop moves on to the next
                    // parameter.
                    if ( debugLogging )
                    {
                        Log.d( LOG_TAG, "param Type Exception " + e.getMessage() );
                    }
                    e.printStackTrace();
                }
            }

            // Queries are read from reqDoc, which is the error document if a parameter returned
            // STATUS_ERROR.
            String[] pq = XmlHelper.getParmQueries( reqDoc, "ComponentMgr" );
            if ( debugLogging )
            {
                Log.d( LOG_TAG, "param Query length" + pq.length );
            }
            // One answer slot per query, filled by position: answer n belongs to query n.
            if ( pq.length > 0 )
                paramValue = new String[pq.length];
            else
                paramValue = null;

            if ( pq != null )
            {
                for ( int n = 0; n < pq.length; n++ )
                {
                    int resultCode = CharacteristicHandler.STATUS_OK;
                    if ( debugLogging )
                    {
                        Log.d( LOG_TAG, "param Query is " + pq[n] );
                    }
                    try
                    {
                        resultCode = characteristicHandler.handleQuery( pq[n].trim(), reqDoc );
                        if (CharacteristicHandler.STATUS_INVALID == resultCode)
        				{
                        	// An invalid query makes the reply this error alone, dropping the
                        	// answers already gathered.
                        	request = characteristicHandler.getResult(); 
                        	unbindAddonService();
                        	return request;	       				
        				}
                        else
                        {
                        	paramValue[n] = characteristicHandler.getResult();
                        }
                    } catch ( Exception e )
                    {
                        if ( debugLogging )
                        {
                            Log.d( LOG_TAG, "param query Exception " + e.getMessage() );
                        }
                    }
                }
                if ( (paramValue != null) && (paramValue.length > 0) )
                {
                    // setParmQueryValues writes each answer into reqDoc next to its query, and the
                    // resulting string is the reply.
                    request = XmlHelper
                            .setParmQueryValues( reqDoc, pq, paramValue );
                }
            }
            // The addon manager is unbound once both loops finish; the next request binds it again
            // through bindAddonServices.
            unbindAddonService();
        }

        return request;
    } // handleRequest

    /**
     * Created along with the service instance and returned for every bind.
     */
    private final com.symbol.mxmf.CspBinder binder = new CspRequestHandler( this ); 
    /**
     * Binds the framework service by explicit component name; the outcome is only logged, not
     * returned.
     */
    private void bindMxFrameworkService()
    {
        Intent bindServiceIntent = new Intent();
        bindServiceIntent.setComponent( new ComponentName( "com.symbol.mxmf",
                "com.symbol.mxmf.MxFrameworkService" ) );

        boolean bBind = bindService( bindServiceIntent, frameworkConnection,
                  Service.BIND_AUTO_CREATE );

        if ( bBind )
        {
            if ( debugLogging )
            {
                Log.d( LOG_TAG, "bindAidlMxFrameworkService:  bindServiceIntent=" + bindServiceIntent );
            }
        } else
        {
            if ( debugLogging )
            {
                Log.e( LOG_TAG, "bindAidlMxFrameworkService: bBind=" + bBind );
            }
        }
    }

    final boolean isCallerMxFramework()
    {
         // getCallingUid gives the uid of the process whose binder call is being handled, so this
         // check has meaning only while serving a request. The package name is compared with case
         // ignored.
         final int uid = Binder.getCallingUid();
         final String pkgName = this.getPackageManager().getNameForUid( uid );
         return pkgName.equalsIgnoreCase( "com.symbol.mxmf" );
    } // isCallerMxFramework

    private ServiceConnection addonConnection = new AddonServiceConnection(this);

     private ServiceConnection reporterConnection = new SystemInfoConnection(this) ;

    /**
     * Binds the addon manager on every call, and binds the reporter only while systemInfoReporter
     * is null.
     * Returns true only if every bind attempted succeeded. A SecurityException keeps whatever
     * result was reached before it.
     */
    final boolean bindAddonServices()
    {
        boolean bound = false;

        try
        {
            Intent bindServiceIntent = new Intent( "com.symbol.osx.proxyframework.IMxAddonServiceManager" );
            bound = bindService( bindServiceIntent, addonConnection, Context.BIND_AUTO_CREATE );
            if ( null ==  systemInfoReporter  )
            {
                final Intent i = new Intent(ISystemInformationReporting.class.getName());
                bound &= bindService(i, reporterConnection, Context.BIND_AUTO_CREATE);
            }
        } catch ( SecurityException exx )
        {
            exx.printStackTrace();
        }

        return bound;
    }

    private void unbindAddonService()
    {

        // Only the addon connection is unbound. The reporter connection stays bound across
        // requests, and bindAddonServices binds it again only while systemInfoReporter is null.
        if ( null != addonService )
        {
            unbindService( addonConnection );
        }
    }

    /**
     * Copies the asset in 1024-byte chunks and stops when read returns 0 or -1. It then runs chmod
     * 644, which makes the file readable by all and writable by this app alone. Both streams are
     * closed on every path. An exception is printed and not passed on, so a failure midway can
     * leave a partial file.
     */
    public void copyAssetToFile( String assetName,
            String filePath )
    {

        try ( InputStream myInput = getAssets().open( assetName );
              OutputStream myOutput = new FileOutputStream( filePath ) )
        {
            byte[] buffer = new byte[1024];
            int length;
            while ( (length = myInput.read( buffer )) > 0 )
            {
                myOutput.write( buffer, 0, length );
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

            Runtime.getRuntime().exec( "chmod 644 " + filePath );
        }

        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread, polling every 30 ms up to 100 times, which is at least 100 × 30 =
     * 3000 ms. Returns true only when both addonService and systemInfoReporter are set.
     */
    public boolean waitForServices()
    {
        int n = 0;
        while ((null == addonService) || (null == systemInfoReporter) ) // wait for max 3 seconds
        {
            if ( 100 <= n )// if in 3 seconds, onServiceConnected is not called, quit waiting...
            {
                break;
            }

            try
            {
                Thread.sleep( 30 );
                n++;
            } catch ( InterruptedException e )
            {
                // Ignored
            }
        }

        return (null != addonService) && (null != systemInfoReporter);
    } // waitForServices

    @Override
    public IBinder onBind( Intent intent )
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        opaqueBlob =
        		"EC5ED862DEDDDCECD1DAD5F65A945A2BD1DDDDDDD9DCD85ED874EC5ED878DEDDDCDE5EDDDDDC70D8958BC230DCD67FBD746825CB2D7C353EDA7D95EE644285A988142153C4F253879EB8C8FD4DCD97618058E39817168CC60912EB632257C8038AABBEE95A975CDECC948EA238E0647F8389F5B7A9791B2A3C006B1EE92E82C1DF5BE9897A953E47E634A61F4D541730D526E97FE5CB98FCA246EB36CC0D6BF78EE3AFB1A589230C59EEAD5183C871C1B829681EC9875BB17D15D8115C8B1D31EACE63F33AEB7921855C0D3C7FFD9B801C8FD39F0F6428C70D8A7B20C28F32EF69B6C1EA4C54DE5A22FA1BC4D3D6228BDD825BBAFA54C3FC0F4C25B83275745782E1CFD279B3771B3A2DB31458A160383796F83DE8D5A63C9F7C5AEC45C059A97261C5C6456BDEDFDDDCDDDE5EDDDCF0DD48657FDD5DF5EB52228B21256CF5C4B0B45D12AAC5BC259905DC3691EB985ED0E46501784C6AE6D4FD7427A27CC0D712ED6CB92A16F5124BF0956EB4E7D5D57CA1593FD833BE0DBD56E0DDEE764C881119102DA113179BB8B41474928BCE9F08725B8BCC61F8432A706218DACF12312C06EE413B894EEDFB2AD07DA026EFF4A9131C3824440B3BB868B5390FA12DB3428345E27C534E567233368A67DB04560F86B5CD1A49702429DCB3058C299940984534CDAB7791C5A56A6910D964FC9245C6DBA102D1263A5DF219C77A1D0660683EAE4012998CB56A65B67157B337D17E124BBBDAF01C67E57954597B78B371E416E7A9F093291EF353A7D5AB52EDDE5D5DDC3C777CA529A51F4C7887D5A047AB7C9FEEA7306E5C7453721FAC273EF627A91ED08C92225AC49397ACAC267C71547B592B06C71742D22C3D473322E740E8DBF19B41550ADEE4CA4539BD760C94325155E6997A4E7FA4861066BCDDF27B892891DC684C949FC839E2D2132E4B733ECA96A688008774A9CE3234044DA8724AAA79DE5D5DDC18DDDED253B6EB8CC16E2C9A5AEE0639DDD3F4B3531CB362D36BAAE1D3FD9C705BF8CA22C4C2CAFB1FB4844E8EC98B79BF9ECE70A014709E894877E3735A0FF6CEAD824CE65F7CE7198C9E1FE44F91463BB18B2CDA88FD912B8303FCA8E1BF9D5056F4574A0F037F65D6D21108068DDB7CB3ED0E3CA0D86EF0179FF73DD2E0F7DE5D5CA91BDFC9B0F2F0379EA11A2B83640EAA3B40EBA990F9CD9144A3E29092F8D04FAD95C4BCF15F1431139CF63E04493200E4CA961F338F2117DB7498F64F68BE421ACCE0C91450DA71C27A4445C33E5274D96499428D673EE1643ABFE4990469A1E459B3716EC002FCF2E77020233FCD68ADA80FC335774AD98CBF8B619B842D8DDE5D5DDC56DDF76D48142875E89CD5B142536CCCD132029572714CDCDE4C36B34FAB4A8D3F099987FFFCD725AF8019DC9D97997631A484F146726C47D8FA35B07136DC9883EB2F41C54ACF20DD6D1D8CEF9958C2118F330A0C413709E544DB9E4E497A519C7BDAB99E51B775478365506F4EDF2746666CC6D6A99B05F0EC2D066F874E5DDE5D5DDC5A5D35AA7F284CCC7F9472659BFCE9CB5F342CFB2B78324850BD05B1C7E3998683D727AD53AFB8AC4BCA9B9329C5416A47E568975AD7DF7E3EEB7DD7DC6B1B34A0E353EA03DF0C95FD4BBF0D594922FC4C0B74222F261DB828223977A61B3F38A007C3B2CC1B358F1AD21E5849655674D70D690D22BCFDAB0F97527E73566D63";
      
        // The registration XML names a CspMgr characteristic. Its first entry holds the DsdFile
        // parm, which is the destination path for the copied ComponentMgr.dsd asset.
        registrationXml = readAsset( "RegisterCSP.xml" );
        XmlDocument rxml = new XmlDocument(registrationXml);
        String[] fileName = XmlHelper.getCharacteristics( rxml, "CspMgr" );
        XmlDocument fileXml = new XmlDocument(fileName[0]);
        copyAssetToFile( "ComponentMgr.dsd", XmlHelper.getParmValueByName(fileXml, "DsdFile"));
        if ( debugLogging )
        {
            Log.d( LOG_TAG, "onCreate = " + registrationXml );
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        if ( debugLogging )
        {
           Log.d( LOG_TAG, "onStartCommand: flags=" + flags + " startId=" + startId + " intent=" + intent );
        }

        // Establish connection with the Mx framework service.
        bindMxFrameworkService();

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start request arrives.
        return START_NOT_STICKY;
    }

}
