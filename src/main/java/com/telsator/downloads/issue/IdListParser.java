package com.telsator.downloads.issue;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Parser for xml files to get the ids of their items */
public final class IdListParser {

    private List<Integer> ids;
    private String currentTag;
    private XmlPullParser parser;

    public IdListParser() {

    }

    /**
     * Required constructor when using Xml parser
     *
     * @param reader input
     * @throws XmlPullParserException internal issue
     */
    public IdListParser(Reader reader) throws XmlPullParserException {
        currentTag = "";
        ids = new ArrayList<Integer>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        parser = factory.newPullParser();
        parser.setInput(reader);
    }

    /**
     * Seeks the parser to the next element
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void advance() throws IOException, XmlPullParserException {
        parser.next();
        currentTag = parser.getName();
    }

    /**
     * Collects the id attribute of every item element in document order, keeping duplicates. An
     * item without an id is not skipped, so items nested inside it are still counted.
     */
    final public List<Integer> parseIds() throws IOException, XmlPullParserException {
        advance();
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if("item".equals(currentTag)) {
                String value = parser.getAttributeValue(null, "id");
                if(value != null) {
                    // A non-numeric id throws NumberFormatException out of parseIds.
                    ids.add(Integer.parseInt(value));

                    // Skips the item's subtree and stops on its end tag, which has the same depth.
                    // Items nested inside are therefore not counted.
                    int startDepth = parser.getDepth();
                    advance();
                    while(parser.getDepth() > startDepth) {
                        parser.next();
                    }
                }
            }

            advance();
        }

        return ids;
    }
}
