package com.telsator.downloads.issue;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for plist xml files listing the files to download
 */
public final class DownloadPlistParser {

    private PlistEntry entry;
    private Map<Integer, Collection<PlistEntry>> entriesByStory;
    private String currentTag;
    private XmlPullParser parser;

    /**
     * Leaves the parser and the map unset, so only an instance built from a Reader can parse.
     */
    public DownloadPlistParser() {

    }

    /**
     * Required constructor when using Xml parser
     *
     * @param reader input
     * @throws XmlPullParserException internal issue
     */
    public DownloadPlistParser(Reader reader) throws XmlPullParserException {
        currentTag = "";
        entriesByStory = new HashMap<Integer, Collection<PlistEntry>>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        parser = factory.newPullParser();
        parser.setInput(reader);
    }

    public static boolean isFileUrl(final String url) {
        boolean isFile = false;

        if(url.startsWith("file://")) {
            isFile = true;
        }
        else if (!url.startsWith("http://") && !url.startsWith("https://") ) {
            isFile = true;
        }

        return isFile;
    }
    /**
     * Ensures a directory or file name from the plist stays below the folder it is resolved against
     *
     * @param path relative path from the plist
     * @throws XmlPullParserException if the path is absolute or leaves its folder
     */
    private void requireRelativePath(final String path) throws XmlPullParserException {
        if (path == null) {
            return;
        }
        // Both separators are checked so the rule is the same on every platform. isAbsolute also
        // rejects paths such as drive-letter paths on Windows.
        if (path.startsWith("/") || path.startsWith("\\") || new File(path).isAbsolute()) {
            throw new XmlPullParserException("Absolute path not allowed: " + path, parser, null);
        }
        // Splits on either slash, so "a\..\b" is rejected like "a/../b". Names that only contain
        // dots, such as "..x", pass.
        for (final String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                throw new XmlPullParserException("Path leaves its folder: " + path, parser, null);
            }
        }
    }

    /**
     * Seeks the parser to the next element
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void advance() throws IOException, XmlPullParserException {
        // Stops only on a start tag or at the end of the document. Afterwards currentTag is the
        // element name, or null at the end.
        do {
            parser.next();
            currentTag = parser.getName();
        } while (parser.getEventType() != XmlPullParser.END_DOCUMENT && (currentTag == null || parser.getEventType() != XmlPullParser.START_TAG));
    }

    /**
     * Starts parsing the plist xml
     *
     * @return items to download sorted by story
     * @throws IOException
     * @throws XmlPullParserException
     */
    final public Map<Integer, Collection<PlistEntry>> parse() throws IOException, XmlPullParserException {
        advance();
        // Entries are read only from the first array element. Everything before it is skipped.
        while (!"array".equals(currentTag)) {
            advance();
        }
        // The array's depth bounds the loop: the first start tag no deeper than it, or the end of
        // the document (depth 0), ends the entries.
        int startDepth = parser.getDepth();

        advance();
        while (startDepth < parser.getDepth()) {
            if ("dict".equals(currentTag)) {
                entry = new PlistEntry();
                int entryDepth = parser.getDepth();

                advance();
                while (entryDepth < parser.getDepth()) {
                    // A key is followed by its value element. For example,
                    // <key>filesize</key><integer>1024</integer> sets the size to 1024.
                    if ("key".equals(currentTag)) {
                        final String keyName = parser.nextText();
                        advance();
                        final String keyValue = parser.nextText();
                        if ("directory".equals(keyName)) {
                            requireRelativePath(keyValue);
                            entry.setDirectory(keyValue);
                        } else if ("filename".equals(keyName)) {
                            requireRelativePath(keyValue);
                            entry.setFileName(keyValue);
                        } else if ("filesize".equals(keyName)) {
                            // A non-numeric size or story throws NumberFormatException out of
                            // parse.
                            entry.setFileSize(Long.parseLong(keyValue));
                        } else if ("mtime".equals(keyName)) {
                            Integer.parseInt(keyValue);
                        } else if ("story".equals(keyName)) {
                            entry.setStory(Integer.parseInt(keyValue));
                        }
                    }
                    advance();
                }

                // An entry without a story key is grouped under -1, the PlistEntry default.
                if (!entriesByStory.containsKey(entry.getStory())) {
                    entriesByStory.put(entry.getStory(), new ArrayList<PlistEntry>());
                }
                entriesByStory.get(entry.getStory()).add(entry);
            } else {
                advance();
            }
        }
        return entriesByStory;
    }

}
