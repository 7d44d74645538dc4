/*
 * Builds a SlideShowPage from a slideshow element and its slides. A slide start creates a
 * SlideSource, its inpage and fullscreen children set the thumbnail and full-size urls, and the
 * slide's own end adds it to the page's list.
 */
package com.telsator.reader.auth;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.SlideShowPage;
import com.telsator.reader.dmobjects.SlideSource;

import org.xml.sax.Attributes;

final class SlideshowHandler extends NodeHandler
{
    private SlideShowPage slideshow;
    private SlideSource currentSlide;
    
    public SlideshowHandler( ParserContext context )
    {
        super( context );
        addChild( "slide", this );
        addChild( "inpage", this );
        addChild( "fullscreen", this );
    }
    
    @Override
    final DMObject getDmObject()
    {
        return slideshow;
    }
    
    @Override
    public final void onText( String name, String text )
    {
        // The parser calls onText at every element end, including the slide itself, and that is
        // how a finished slide is detected. Afterwards currentSlide is null, so inpage and
        // fullscreen must appear inside a slide.
        if ( name.equals( "slide" ) ) {
            slideshow.getSlides().add( currentSlide );
            currentSlide = null;
        } else if ( name.equals( "inpage" ) ) {
            currentSlide.setThumbnailUrl( ReaderContext.resolveUrl( context.baseUrl, text ) );
        } else if ( name.equals( "fullscreen" ) ) {
            currentSlide.setFullUrl( ReaderContext.resolveUrl( context.baseUrl, text ) );
        }
    }
    
    @Override
    public final void onStart( String name, Attributes attributes )
    {
        if ( name.equals( "slideshow" ) ) {
            slideshow = new SlideShowPage(context.objectId, context.left, context.top, context.width,
                    context.height, context.reader);
        } else if ( name.equals( "slide" ) ) {
            currentSlide = new SlideSource();
            attributes.getValue( "id" );
        }
    }
}
