package com.telsator.reader.auth;

import com.telsator.reader.dmobjects.DMObject;

/**
 * Handler of one kind of page object element; builds its DMObject with the
 * geometry and id the ParserContext holds.
 */
abstract class NodeHandler extends ElementHandler
{
    final ParserContext context;

    NodeHandler( ParserContext context )
    {
        this.context = context;
    }

    /** The object built from the element. */
    abstract DMObject getDmObject();
}
