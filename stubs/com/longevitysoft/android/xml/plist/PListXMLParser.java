// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;

public class PListXMLParser {
	private PListXMLHandler handler;

	public void setHandler(final PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/**
	 * Parses the plist and hands the result to the handler.
	 *
	 * @throws IOException if the stream cannot be read or is not a plist
	 * @throws IllegalStateException if the plist holds an element type the domain classes lack
	 */
	public void parse(final InputStream stream) throws IOException {
		final NSObject root;
		try {
			// Reads binary plists too; the library reads only XML.
			root = PropertyListParser.parse(stream);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Not a readable plist", e);
		}
		handler.setRoot(root);
	}
}
