/*
 * Builds a ScrollArea from a scrollarea element. Its start creates the area in the context's
 * frame, and x, y, width and height set the content coordinates. The nested objects element is
 * parsed by the shared context, whose objects become the area's children when it closes.
 */
package com.telsator.reader.auth;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.ScrollArea;

import org.xml.sax.Attributes;

final class ScrollAreaHandler extends NodeHandler
{
    private ScrollArea scrollArea;
    
    public ScrollAreaHandler( ParserContext context )
    {
        super( context );
        addChild( "url", this );
        // Has no text branch; it maps here only so that the x, y, width and height nested inside
        // it still find this handler.
        addChild( "contentcoordinates", this );
        addChild( "x", this );
        addChild( "y", this );
        addChild( "width", this );
        addChild( "height", this );
        addChild( "objects", context );
    }
    
    @Override
    final DMObject getDmObject()
    {
        return scrollArea;
    }
    
    @Override
    public final void onChildEnd( String name, ElementHandler handler )
    {
        // Self-mapped children close with this same handler, so the parser makes this call only
        // for the objects child.
        if ( handler == context ) {
            scrollArea.getChildren().addAll( context.getDmObjects() );
        }
    }
    
    @Override
    public final void onText( String name, String text )
    {
        if ( name.equals( "x" ) ) {
            scrollArea.setContentX( ReaderContext.parseInt( text ) );
        } else if ( name.equals( "y" ) ) {
            scrollArea.setContentY( ReaderContext.parseInt( text ) );
        } else if ( name.equals( "width" ) ) {
            scrollArea.setContentWidth( ReaderContext.parseInt( text ) );
        } else if ( name.equals( "height" ) ) {
            scrollArea.setContentHeight( ReaderContext.parseInt( text ) );
        } else if ( name.equals( "url" ) ) {
            scrollArea.setUrl( ReaderContext.resolveUrl( context.baseUrl, text ) );
        }
    }
    
    @Override
    public final void onStart( String name, Attributes attributes )
    {
        if ( name.equals( "scrollarea" ) ) {
            scrollArea = new ScrollArea( context.objectId, context.left, context.top, context.width,
                    context.height, context.reader );
            attributes.getValue( "id" );
        }
    }
}
