/*
 * Swallows the events of an element that has no handler, and hands the reader back to the restore
 * handler once that element closes.
 */
package com.telsator.reader.auth;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

final class SubtreeSkipHandler extends DefaultHandler 
{
    /**
     * Starts at 1 because the parser already saw the skipped element's start. For an element a
     * with a child b: start b gives 2, end b gives 1, end a gives 0.
     */
    private int depth = 1;
    private ContentHandler restoreHandler;
    private XMLReader reader;

    public SubtreeSkipHandler( ContentHandler restoreHandler, XMLReader reader )
    {
        this.restoreHandler = restoreHandler;
        this.reader = reader;
    }
    
    @Override
    public final void endElement( String uri, String localName, String qName )
    {
        --depth;
        if ( depth == 0 ) {
            reader.setContentHandler( restoreHandler );
            depth = 1; 
        }
    }
    
    @Override
    public final void startElement( String uri, String localName, String qName, Attributes attributes )
    {
        ++depth;
    }
}
