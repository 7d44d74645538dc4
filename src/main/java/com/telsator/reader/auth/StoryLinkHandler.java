/*
 * Builds a StoryLink from a storylink element, reading the target item id and page index from its
 * itemid and pageindex children.
 */
package com.telsator.reader.auth;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.StoryLink;

import org.xml.sax.Attributes;

final class StoryLinkHandler extends NodeHandler
{
    private StoryLink storyLink;
    
    public StoryLinkHandler( ParserContext context )
    {
        super( context );
        addChild( "itemid", this );
        addChild( "pageindex", this );
    }

    @Override
    final DMObject getDmObject()
    {
        return storyLink;
    }

    @Override
    public final void onText( String name, String text )
    {
        if ( name.equals( "itemid" ) ) {
            // Integer.parseInt gets the raw buffered text, so surrounding whitespace such as "
            // 12", or an empty element, throws NumberFormatException.
            storyLink.setTargetItemId( Integer.parseInt( text ) );
        } else if ( name.equals( "pageindex" ) ) {
            storyLink.setTargetIndex( Integer.parseInt( text ) );
        }
    }

    @Override
    public final void onStart( String name, Attributes attributes )
    {
        if ( name.equals( "storylink" ) ) {
            storyLink = new StoryLink( context.objectId, context.left, context.top,
                    context.width, context.height, context.reader );
        }
    }
}
