/*
 * Collects a webelement's url, target, page swipe and zoom settings as the text arrives, and
 * builds the reader object only when getDmObject is called. An inline target gives an embedded
 * WebElement; any other target gives a WebLinkElement.
 */
package com.telsator.reader.auth;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.WebElement;
import com.telsator.reader.dmobjects.WebLinkElement;

import org.xml.sax.Attributes;

final class WebElementHandler extends NodeHandler
{
    private String webId;
    private String url;
    private String target;
    private String allowPageSwipe;
    private boolean allowZoom;
    
    public WebElementHandler( ParserContext context )
    {
        super( context );
        addChild( "url", this );
        addChild( "target", this );
        addChild( "allowpageswipe", this );
        addChild( "allowzoom", this );
    }
    
    @Override
    final DMObject getDmObject()
    {
        // A new object is built on each call from the stored fields. For example, target "popup"
        // gives a WebLinkElement shown in a popup, while a missing target gives one that is not.
        if ( "inline".equals( target ) ) {
            WebElement webElement = new WebElement( context.objectId, context.left,
                    context.top, context.width, context.height, context.reader );
            // Fit to width is on only for the allowpageswipe values "horizontal" or "both";
            // "vertical" or no value leaves it off.
            webElement.setFitToWidth( "horizontal".equals( allowPageSwipe ) || "both".equals( allowPageSwipe ) );
            webElement.setZoomable( allowZoom );
            webElement.setUrl( url );
            return webElement;
        } else {
            WebLinkElement weblink = new WebLinkElement( context.objectId, context.left,
                    context.top, context.width, context.height, context.reader );
            if ( "popup".equals( target ) ) {
                weblink.setShowInPopup( true );
            } else {
                weblink.setShowInPopup( false );
            }
            weblink.setUrl( url );
            weblink.setZoomable( allowZoom );
            return weblink;            
        }
    }
    
    @Override
    public final void onText( String name, String text )
    {
        if ( name.equals( "url" ) ) {
            url = ReaderContext.resolveUrl( context.baseUrl, text );
        } else if ( name.equals( "target" ) ) {
            target = text;
        } else if ( name.equals( "allowpageswipe" ) ) {
            allowPageSwipe = text;
        } else if ( name.equals( "allowzoom" ) ) {
            allowZoom = Boolean.parseBoolean( text );
        }
    }
    
    @Override
    public final void onStart( String name, Attributes attributes )
    {
        if ( name.equals( "webelement" ) ) {
            webId = attributes.getValue( "id" );
            // These are cleared at each webelement start, so a later element without its own
            // target or allowpageswipe falls back to a non-popup link instead of the previous
            // element's choice.
            target = null;
            allowPageSwipe = null;
        }
    }
}
