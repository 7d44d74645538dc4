package com.telsator.reader.auth;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Handler for an XML element and its children, driven by the ElementParser.
 */
public abstract class ElementHandler 
{
    /** 
     * Map child names to concrete ElementHandlers. Every time a child is
     * encountered, the ElementParser will check if there's a corresponding
     * ElementHandler in this map, and push this current ElementHandler
     * onto its stack, replacing its current one.
     */
    Map<String, ElementHandler> children = new HashMap<String, ElementHandler>();
    
    /** Is called when a child closes.*/
    public void onChildEnd( String name, ElementHandler child ) {}
    
    /** Is called when the text inside a tag has been parsed.*/
    public abstract void onText( String name, String text );
    
    /** Is called when a node has been opened.*/
    public abstract void onStart( String name, Attributes attr );
    
    /** Add a child handler.*/
    public final void addChild( String name, ElementHandler handler )
    {
        // A second handler under the same name replaces the first. A handler may register itself,
        // so the child is handled by the same object and its end is not reported through
        // onChildEnd.
        children.put( name, handler );
    }
    
};
