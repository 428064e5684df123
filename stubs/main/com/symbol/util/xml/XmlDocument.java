/*
 * Stand-in for the XML library's document class that the CSP calls: a parsed DOM document, built
 * with the JDK's javax.xml.
 */
package com.symbol.util.xml;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XmlDocument
{
    final Document document;

    /**
     * Parses the text. A parse failure is thrown as an unchecked exception.
     */
    public XmlDocument( String xml )
    {
        try
        {
            document = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                    .parse( new InputSource( new StringReader( xml ) ) );
        } catch ( Exception e )
        {
            throw new IllegalArgumentException( "Not an XML document: " + xml, e );
        }
    }

    XmlDocument( Document document )
    {
        this.document = document;
    }

    /**
     * The document as text, with an XML declaration when withDeclaration is true.
     */
    public String toXmlString( boolean withDeclaration )
    {
        try
        {
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, withDeclaration ? "no" : "yes" );
            StringWriter out = new StringWriter();
            transformer.transform( new DOMSource( document ), new StreamResult( out ) );
            return out.toString();
        } catch ( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }

    @Override
    public String toString()
    {
        return toXmlString( false );
    }
}
