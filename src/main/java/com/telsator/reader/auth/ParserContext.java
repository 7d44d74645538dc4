package com.telsator.reader.auth;

import com.telsator.issues.IssueManager;
import com.telsator.reader.dmobjects.AudioElement;
import com.telsator.reader.dmobjects.CloseDMObject;
import com.telsator.reader.dmobjects.CustomDMObject;
import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Hotspot;
import com.telsator.reader.dmobjects.ImageHotzone;
import com.telsator.reader.dmobjects.Popup;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

/**
 * Handler of an {@code <objects>} list: reads each {@code <object id="">} with its
 * x, y, width and height, hands the object element to its NodeHandler and builds
 * the objects that have none (hotspot with its effect, popup and close button,
 * audio, custom).
 */
final class ParserContext extends ElementHandler
{
    final IssueManager reader;
    final String baseUrl;
    int left;
    int top;
    int width;
    int height;
    String objectId;

    /** Objects of the lists being parsed, innermost last. */
    private final Stack<ArrayList<DMObject>> lists = new Stack<ArrayList<DMObject>>();
    /** Object and part being read around each list being parsed (a popup holds a list). */
    private final Stack<DMObject[]> outer = new Stack<DMObject[]>();
    /**
     * The list that ended last, handed out by getDmObjects.
     */
    private ArrayList<DMObject> finished = new ArrayList<DMObject>();
    /**
     * current is the hotspot, audio or custom object being read. part is the effect, popup or
     * close button of a hotspot, and it takes geometry and URLs first.
     */
    private DMObject current;
    private DMObject part;

    ParserContext( IssueManager reader, String baseUrl )
    {
        this.reader = reader;
        this.baseUrl = baseUrl;
        // Registered on itself so a list nested in a popup is read by this same context.
        addChild( "objects", this );
        addChild( "object", this );
        addChild( "movie", new MovieHandler( this ) );
        addChild( "slideshow", new SlideshowHandler( this ) );
        addChild( "scrollarea", new ScrollAreaHandler( this ) );
        addChild( "webelement", new WebElementHandler( this ) );
        addChild( "storylink", new StoryLinkHandler( this ) );
        for ( String name : new String[] { "x", "y", "width", "height", "url", "hotspot", "effect", "popup", "close",
                "showonload", "audio", "autoplay", "title", "artist", "passive", "custom", "class", "config" } ) {
            addChild( name, this );
        }
    }

    /** The objects of the list that ended last. */
    Collection<? extends DMObject> getDmObjects()
    {
        return finished;
    }

    @Override
    public final void onStart( String name, Attributes attributes )
    {
        if ( name.equals( "objects" ) ) {
            // Saves the object and part being read so a popup's inner objects do not overwrite
            // them; they come back when this list ends.
            lists.push( new ArrayList<DMObject>() );
            outer.push( new DMObject[] { current, part } );
            current = null;
            part = null;
        } else if ( name.equals( "object" ) ) {
            objectId = attributes.getValue( "id" );
            // Geometry is reset per object. Hotspot, audio and custom objects copy it when their
            // element starts, so x, y, width and height must come before that element.
            left = top = width = height = 0;
        } else if ( name.equals( "hotspot" ) ) {
            String priority = attributes.getValue( "priority" );
            // A missing or non-numeric priority gives 0.
            current = new Hotspot( priority == null ? 0 : ReaderContext.parseInt( priority ), objectId, left, top,
                    width, height, reader );
        } else if ( name.equals( "effect" ) ) {
            ImageHotzone effect = new ImageHotzone( reader );
            ( (Hotspot) current ).setEffect( effect );
            part = effect;
        } else if ( name.equals( "popup" ) ) {
            Popup popup = new Popup( reader );
            // The empty children are replaced by the popup's own objects list when that list ends.
            popup.setChildren( new ArrayList<DMObject>() );
            ( (Hotspot) current ).setPopup( popup );
            part = popup;
        } else if ( name.equals( "close" ) ) {
            CloseDMObject close = new CloseDMObject( reader );
            ( (Hotspot) current ).setOverlay( close );
            part = close;
        } else if ( name.equals( "audio" ) ) {
            current = new AudioElement( objectId, left, top, width, height, reader );
        } else if ( name.equals( "custom" ) ) {
            current = new CustomDMObject( objectId, left, top, width, height, reader, baseUrl );
        }
    }

    @Override
    public final void onText( String name, String text )
    {
        text = text.trim();
        if ( name.equals( "objects" ) ) {
            // getDmObjects now returns this list. For a nested list it stays the inner one only
            // until the outer list ends.
            finished = lists.pop();
            // peek and pop read the same saved pair.
            current = outer.peek()[0];
            part = outer.pop()[1];
            // A list that ends inside a popup becomes the popup's children.
            if ( part instanceof Popup ) {
                ( (Popup) part ).setChildren( finished );
            }
        } else if ( name.equals( "x" ) || name.equals( "y" ) || name.equals( "width" ) || name.equals( "height" ) ) {
            // Non-numeric geometry gives 0.
            setGeometry( name, ReaderContext.parseInt( text ) );
        } else if ( name.equals( "url" ) ) {
            setUrl( ReaderContext.resolveUrl( baseUrl, text ) );
        } else if ( name.equals( "effect" ) || name.equals( "close" ) || name.equals( "popup" ) ) {
            // After a part ends, geometry and URLs go back to the object.
            part = null;
        } else if ( name.equals( "hotspot" ) || name.equals( "audio" ) || name.equals( "custom" ) ) {
            // The object joins the innermost open list only when its element ends, after its
            // settings are read.
            lists.peek().add( current );
            current = null;
        } else if ( name.equals( "showonload" ) && current instanceof Hotspot ) {
            ( (Hotspot) current ).setShowOnLoad( Boolean.parseBoolean( text ) );
        } else if ( current instanceof AudioElement ) {
            AudioElement audio = (AudioElement) current;
            if ( name.equals( "autoplay" ) ) {
                audio.setAutoPlay( Boolean.parseBoolean( text ) );
            } else if ( name.equals( "title" ) ) {
                audio.setTrackTitle( text );
            } else if ( name.equals( "artist" ) ) {
                audio.setTrackArtist( text );
            } else if ( name.equals( "passive" ) ) {
                audio.setPassive( Boolean.parseBoolean( text ) );
            }
        } else if ( current instanceof CustomDMObject ) {
            if ( name.equals( "class" ) ) {
                ( (CustomDMObject) current ).setCustomClass( text );
            } else if ( name.equals( "config" ) ) {
                ( (CustomDMObject) current ).setConfig( text );
            }
        }
    }

    /** Geometry of the popup, effect or close button being read, else of the object. */
    private void setGeometry( String name, int value )
    {
        // For example, <x>10</x> inside <effect> sets the effect's left to 10; outside a part it
        // sets the object's left.
        if ( part == null ) {
            if ( name.equals( "x" ) ) {
                left = value;
            } else if ( name.equals( "y" ) ) {
                top = value;
            } else if ( name.equals( "width" ) ) {
                width = value;
            } else {
                height = value;
            }
        } else if ( name.equals( "x" ) ) {
            part.setLeft( value );
        } else if ( name.equals( "y" ) ) {
            part.setTop( value );
        } else if ( name.equals( "width" ) ) {
            part.setWidth( value );
        } else {
            part.setHeight( value );
        }
    }

    private void setUrl( String url )
    {
        // A URL with neither a matching part nor a matching object is dropped.
        if ( part instanceof Popup ) {
            ( (Popup) part ).setUrl( url );
        } else if ( part instanceof ImageHotzone ) {
            ( (ImageHotzone) part ).setImageUrl( url );
        } else if ( part instanceof CloseDMObject ) {
            ( (CloseDMObject) part ).setUrl( url );
        } else if ( current instanceof Hotspot ) {
            ( (Hotspot) current ).setUrl( url );
        } else if ( current instanceof AudioElement ) {
            ( (AudioElement) current ).setAudioUrl( url );
        }
    }

    @Override
    public final void onChildEnd( String name, ElementHandler child )
    {
        // The object built by a child handler (movie, slideshow, scroll area, web element, story
        // link) joins the innermost open list.
        lists.peek().add( ( (NodeHandler) child ).getDmObject() );
    }
}
