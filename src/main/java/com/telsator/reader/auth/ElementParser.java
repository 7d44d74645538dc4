package com.telsator.reader.auth;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX based parser that hands elements to a tree of ElementHandlers.
 * Elements without a matching handler are skipped with their subtree.
 */
public final class ElementParser extends DefaultHandler
{
    /** The current ElementHandler.*/
    private ElementHandler currentHandler;
    
    /** The parent ElementHandlers of the current one.*/
    private Stack<ElementHandler> handlerStack = new Stack<ElementHandler>();
    
    /** Text buffer.*/
    private CharArrayWriter textBuffer = new CharArrayWriter();
    
    /** The underlying XMLReader.*/
    private XMLReader xmlReader;
    
    /** Handler that will cause an entire subtree to be skipped.*/
    private SubtreeSkipHandler skipHandler;
    
    /**
     * Namespace awareness makes SAX pass the local name to startElement and endElement, which is
     * the key handlers use in their children map.
     */
    public ElementParser() throws ParserConfigurationException, SAXException 
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware( true );
        xmlReader = factory.newSAXParser().getXMLReader();
        // Do not resolve external entities.
        try {
            xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        } catch ( SAXException e ) {
            // The parser does not support these features.
        }
        skipHandler = new SubtreeSkipHandler( this, xmlReader );
    }
    
    /**
     * The document element is looked up in the root's children map too, so the root must register
     * that name or the whole document is skipped.
     */
    public final void parse( InputStream in, ElementHandler root ) throws IOException, SAXException
    {
        currentHandler = root;
        xmlReader.setContentHandler( this );
        xmlReader.parse( new InputSource( in ) );
    }
    
    @Override
    public final void characters( char[] ch, int start, int length )
    {
        textBuffer.write( ch, start, length );
    }
    
    @Override
    public final void endElement( String uri, String name, String qName )
    {
        ElementHandler oldHandler = currentHandler;
        // The buffer is reset only on a start tag, so an element with children gets the text
        // gathered since the last start tag inside it.
        currentHandler.onText( name, textBuffer.toString() );
        currentHandler = handlerStack.pop();
        if ( oldHandler != currentHandler ) {
            currentHandler.onChildEnd(name, oldHandler);
        }
    }
    
    @Override
    public final void startElement( String uri, String name, String qName, Attributes attributes )
    {
        textBuffer.reset();
        ElementHandler child = currentHandler.children.get( name );
        if ( child != null ) {
            handlerStack.push( currentHandler );
            currentHandler = child;
        } else {
            // Skip this subtree.
            xmlReader.setContentHandler( skipHandler );
        }
        // For a skipped element the current handler still gets onStart with that name.
        currentHandler.onStart( name, attributes );
    }
}
