/*
 * Builds a VideoElement from a movie element. The element's own start creates the object at the
 * position and size held in the shared context, and the url, autoplay, autofullscreen and
 * moviecontrols children fill in its settings.
 */
package com.telsator.reader.auth;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.VideoElement;

import org.xml.sax.Attributes;

final class MovieHandler extends NodeHandler
{
    private VideoElement movie;
    
    public MovieHandler( ParserContext context )
    {
        super( context );
        // Each child maps to this handler itself, so the parser keeps routing their text here and
        // calls no onChildEnd when such a child closes.
        addChild( "url", this );
        addChild( "autoplay", this );
        addChild( "autofullscreen", this );
        addChild( "moviecontrols", this );
    }
    
    @Override
    final DMObject getDmObject()
    {
        return movie;
    }
    
    @Override
    public final void onText( String name, String text )
    {
        if ( name.equals( "url" ) ) {
            movie.setVideoPath( ReaderContext.resolveUrl( context.baseUrl, text ) );
        } else if ( name.equals( "autoplay" ) ) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; "yes", "1" or
            // empty text give false.
            movie.setAutoPlay( Boolean.parseBoolean( text ) );
        } else if ( name.equals( "autofullscreen" ) ) {
            movie.setFullscreenRequested( Boolean.parseBoolean( text ) );
        } else if ( name.equals( "moviecontrols" ) ) {
            movie.setControllerEnabled( Boolean.parseBoolean( text ) );
        }
    }
    
    @Override
    public final void onStart( String name, Attributes attributes )
    {
        if ( name.equals( "movie" ) ) {
            movie = new VideoElement( context.objectId, context.left, context.top, context.width,
                    context.height, context.reader );
            attributes.getValue( "id" );
        }
    }
}
