package com.telsator.reader.auth;

import com.telsator.issues.IssueManager;
import com.telsator.reader.pages.Article;
import com.telsator.reader.pages.DownloadPage;
import com.telsator.reader.pages.PageItem;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler of magazine.xml: its items (articles) with their texts and their portrait
 * and landscape pages; the objects of each page go to the ParserContext.
 */
final class MagazineHandler extends ElementHandler
{
    final ArrayList<Article> articles = new ArrayList<Article>();
    private final IssueManager reader;
    private final ParserContext context;
    private Article article;
    private List<PageItem> pages;
    private DownloadPage page;

    /**
     * baseUrl is expected to end with "/" and is shared with the ParserContext, which handles
     * every <objects> list.
     */
    MagazineHandler( IssueManager reader, String baseUrl )
    {
        this.reader = reader;
        context = new ParserContext( reader, baseUrl );
        for ( String name : new String[] { "magazine", "item", "title", "section", "caption", "description", "intent",
                "portrait", "landscape", "page", "image", "thumb" } ) {
            addChild( name, this );
        }
        addChild( "objects", context );
    }

    @Override
    public final void onStart( String name, Attributes attributes )
    {
        // portrait and landscape pick which page list the following <page> elements go to.
        if ( name.equals( "item" ) ) {
            article = new Article( ReaderContext.parseInt( attributes.getValue( "id" ) ) );
        } else if ( name.equals( "portrait" ) ) {
            pages = article.getPortraitPages();
        } else if ( name.equals( "landscape" ) ) {
            pages = article.getLandscapePages();
        } else if ( name.equals( "page" ) ) {
            page = new DownloadPage( reader );
            // A page with no <thumb> keeps this image id.
            page.setImageId( "" );
        }
    }

    /**
     * Runs when an element ends. An item or page is stored only then, after its own children are
     * read. Other names inside an item become article texts by name.
     */
    @Override
    public final void onText( String name, String text )
    {
        text = text.trim();
        if ( name.equals( "item" ) ) {
            articles.add( article );
        } else if ( name.equals( "page" ) ) {
            pages.add( page );
        } else if ( name.equals( "image" ) ) {
            page.setImagePath( ReaderContext.resolveUrl( context.baseUrl, text ) );
        } else if ( name.equals( "thumb" ) ) {
            page.setImageId( ReaderContext.resolveUrl( context.baseUrl, text ) );
        } else if ( article != null ) {
            article.setText( name, text );
        }
    }

    @Override
    public final void onChildEnd( String name, ElementHandler child )
    {
        // Adds the objects of the list that just ended to the page being read, so objects belong
        // inside a page.
        page.getPageDecorators().addAll( context.getDmObjects() );
    }
}
