/*
 * Stand-in for the XML library's helper that the CSP calls. It works on provisioning documents:
 *
 *   <wap-provisioningdoc>
 *     <characteristic type="ComponentMgr" version="4.4">
 *       <parm name="EthernetUsage" value="1"/>
 *       <parm-query name="EthernetState"/>
 *     </characteristic>
 *   </wap-provisioningdoc>
 *
 * Types match ignoring case. The characteristic of a type is the first characteristic or
 * characteristic-error element of that type under the root, so a document that already carries an
 * error is still read.
 */
package com.symbol.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlHelper
{
    private static final String CHARACTERISTIC = "characteristic";
    private static final String CHARACTERISTIC_ERROR = "characteristic-error";
    private static final String PARM = "parm";
    private static final String PARM_QUERY = "parm-query";
    private static final String PARM_ERROR = "parm-error";

    public static String[] getCharacteristicTypes( XmlDocument doc )
    {
        List<String> types = new ArrayList<String>();
        for ( Element e : characteristics( doc.document ) )
        {
            types.add( e.getAttribute( "type" ) );
        }
        return types.toArray( new String[0] );
    }

    /**
     * The version attribute of the characteristic of that type, or null when it has none.
     */
    public static String getDsdVersion( XmlDocument doc, String type )
    {
        Element c = characteristic( doc.document, type );
        return ( c == null || !c.hasAttribute( "version" ) ) ? null : c.getAttribute( "version" );
    }

    public static String[] getParmNames( XmlDocument doc, String type )
    {
        return names( children( characteristic( doc.document, type ), PARM ) );
    }

    public static String[] getParmQueries( XmlDocument doc, String type )
    {
        return names( children( characteristic( doc.document, type ), PARM_QUERY ) );
    }

    /**
     * The value of the named parm of that characteristic; "" when it has none.
     */
    public static String getParmValue( XmlDocument doc, String type, String name )
    {
        Element parm = named( children( characteristic( doc.document, type ), PARM ), name );
        return parm == null ? "" : parm.getAttribute( "value" );
    }

    /**
     * Each characteristic of that type as XML text.
     */
    public static String[] getCharacteristics( XmlDocument doc, String type )
    {
        List<String> found = new ArrayList<String>();
        for ( Element e : characteristics( doc.document ) )
        {
            if ( e.getAttribute( "type" ).equalsIgnoreCase( type ) )
            {
                Document d = newDocument();
                d.appendChild( d.importNode( e, true ) );
                found.add( new XmlDocument( d ).toXmlString( false ) );
            }
        }
        return found.toArray( new String[0] );
    }

    /**
     * The value of the first parm of that name anywhere in the document, or null.
     */
    public static String getParmValueByName( XmlDocument doc, String name )
    {
        Element parm = named( elements( doc.document.getElementsByTagName( PARM ) ), name );
        return parm == null ? null : parm.getAttribute( "value" );
    }

    /**
     * A copy of the document where the characteristic of that type becomes a characteristic-error
     * with that desc, keeping its children; one is added when there is none.
     */
    public static XmlDocument buildErrorDocument( XmlDocument doc, String type, String desc )
    {
        Document copy = (Document) doc.document.cloneNode( true );
        Element c = characteristic( copy, type );
        if ( c == null )
        {
            c = (Element) copy.getDocumentElement().appendChild( copy.createElement( CHARACTERISTIC ) );
            c.setAttribute( "type", type );
        }
        ( (Element) copy.renameNode( c, null, CHARACTERISTIC_ERROR ) ).setAttribute( "desc", desc );
        return new XmlDocument( copy );
    }

    /**
     * The named parm of that characteristic becomes a parm-error with that value and desc; one is
     * added when there is no such parm. Returns the document as text.
     */
    public static String addParmError( XmlDocument doc, String type, String name, String value, String desc )
    {
        Document d = doc.document;
        Element c = characteristic( d, type );
        Element parm = named( children( c, PARM ), name );
        if ( parm == null )
        {
            parm = (Element) c.appendChild( d.createElement( PARM ) );
        }
        parm = (Element) d.renameNode( parm, null, PARM_ERROR );
        parm.setAttribute( "name", name );
        parm.setAttribute( "value", value );
        parm.setAttribute( "desc", desc );
        return doc.toXmlString( false );
    }

    /**
     * A characteristic-error of that type holding a parm-error for each name, value and desc,
     * added to a copy of doc, or to a new document when doc is null.
     */
    public static XmlDocument buildCharacteristicError( XmlDocument doc, String type, String desc,
            String[] names, String[] values, String[] descs )
    {
        Document d;
        if ( doc == null )
        {
            d = newDocument();
            d.appendChild( d.createElement( "wap-provisioningdoc" ) );
        } else
        {
            d = (Document) doc.document.cloneNode( true );
        }
        Element error = (Element) d.getDocumentElement().appendChild( d.createElement( CHARACTERISTIC_ERROR ) );
        error.setAttribute( "type", type );
        error.setAttribute( "desc", desc );
        for ( int i = 0; i < names.length; i++ )
        {
            Element parm = (Element) error.appendChild( d.createElement( PARM_ERROR ) );
            parm.setAttribute( "name", names[i] );
            parm.setAttribute( "value", values[i] );
            parm.setAttribute( "desc", descs[i] );
        }
        return new XmlDocument( d );
    }

    /**
     * Each parm-query names[i] becomes a parm with the value values[i]; a null value leaves that
     * query as it was. Returns the document as text.
     */
    public static String setParmQueryValues( XmlDocument doc, String[] names, String[] values )
    {
        Document d = doc.document;
        for ( int i = 0; i < names.length; i++ )
        {
            Element query = named( elements( d.getElementsByTagName( PARM_QUERY ) ), names[i] );
            if ( query != null && values[i] != null )
            {
                ( (Element) d.renameNode( query, null, PARM ) ).setAttribute( "value", values[i] );
            }
        }
        return doc.toXmlString( false );
    }

    /**
     * Sets the version attribute of the characteristic of that type. Returns the document.
     */
    public static XmlDocument addVersion( XmlDocument doc, String type, String version )
    {
        Element c = characteristic( doc.document, type );
        if ( c != null )
        {
            c.setAttribute( "version", version );
        }
        return doc;
    }

    private static Document newDocument()
    {
        try
        {
            return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
        } catch ( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }

    private static List<Element> elements( NodeList nodes )
    {
        List<Element> list = new ArrayList<Element>();
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
            if ( nodes.item( i ).getNodeType() == Node.ELEMENT_NODE )
            {
                list.add( (Element) nodes.item( i ) );
            }
        }
        return list;
    }

    private static List<Element> characteristics( Document d )
    {
        List<Element> list = new ArrayList<Element>();
        for ( Element e : elements( d.getDocumentElement().getChildNodes() ) )
        {
            if ( e.getTagName().equals( CHARACTERISTIC ) || e.getTagName().equals( CHARACTERISTIC_ERROR ) )
            {
                list.add( e );
            }
        }
        return list;
    }

    private static Element characteristic( Document d, String type )
    {
        for ( Element e : characteristics( d ) )
        {
            if ( e.getAttribute( "type" ).equalsIgnoreCase( type ) )
            {
                return e;
            }
        }
        return null;
    }

    /**
     * The child elements of c with that tag; none when c is null.
     */
    private static List<Element> children( Element c, String tag )
    {
        List<Element> list = new ArrayList<Element>();
        if ( c != null )
        {
            for ( Element e : elements( c.getChildNodes() ) )
            {
                if ( e.getTagName().equals( tag ) )
                {
                    list.add( e );
                }
            }
        }
        return list;
    }

    private static Element named( List<Element> list, String name )
    {
        for ( Element e : list )
        {
            if ( e.getAttribute( "name" ).equals( name ) )
            {
                return e;
            }
        }
        return null;
    }

    private static String[] names( List<Element> list )
    {
        String[] names = new String[list.size()];
        for ( int i = 0; i < names.length; i++ )
        {
            names[i] = list.get( i ).getAttribute( "name" );
        }
        return names;
    }
}
