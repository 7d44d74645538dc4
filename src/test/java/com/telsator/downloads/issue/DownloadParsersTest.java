package com.telsator.downloads.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class DownloadParsersTest {

	/**
	 * Wraps the given dict elements in a plist array.
	 */
	private static String plist(final String dicts) {
		return "<?xml version=\"1.0\"?><plist version=\"1.0\"><array>" + dicts + "</array></plist>";
	}

	/**
	 * One file entry with a fixed filesize of 12 and mtime of 3; only directory, name and story
	 * vary.
	 */
	private static String file(final String directory, final String name, final int story) {
		return "<dict><key>directory</key><string>" + directory + "</string><key>filename</key><string>" + name
				+ "</string><key>filesize</key><integer>12</integer><key>mtime</key><integer>3</integer>"
				+ "<key>story</key><integer>" + story + "</integer></dict>";
	}

	@Test
	public void filesPlistIsGroupedByStory() throws Exception {
		// Two entries of story 0 and one of story 2, so story 0 maps to two entries.
		final Map<Integer, Collection<PlistEntry>> stories = new DownloadPlistParser(new StringReader(plist(
				file("", "initialload.zip", 0) + file("", "magazine.xml", 0) + file("pages", "p2.png", 2)))).parse();
		assertEquals(2, stories.get(0).size());
		final PlistEntry page = stories.get(2).iterator().next();
		assertEquals("pages/p2.png", page.getPath());
		assertEquals(12, page.getFileSize());
	}

	@Test
	public void itemsOtherThanDictsAreSkipped() throws Exception {
		// Runs on its own thread with a ten-second limit, so a parser stuck on the non-dict item
		// fails the test instead of hanging it.
		final FutureTask<Map<Integer, Collection<PlistEntry>>> parse = new FutureTask<Map<Integer, Collection<PlistEntry>>>(
				() -> new DownloadPlistParser(new StringReader(plist("<string>note</string>" + file("", "magazine.xml", 0)))).parse());
		final Thread parser = new Thread(parse);
		parser.setDaemon(true); // a parser that never ends is left behind, not waited for
		parser.start();
		assertEquals(1, parse.get(10, TimeUnit.SECONDS).get(0).size());
	}

	@Test
	public void pathLeavingTheIssueFolderIsRefused() throws Exception {
		try {
			// "../.." climbs out of the issue folder, and parse must throw XmlPullParserException.
			new DownloadPlistParser(new StringReader(plist(file("../..", "evil.png", 1)))).parse();
			fail("a path leaving the issue folder was accepted");
		} catch (XmlPullParserException expected) {
			// refused
		}
	}

	@Test
	public void everyItemAtAnyDepthIsAnArticle() throws Exception {
		// Expects 3 and 5 in document order. Item 9, nested inside item 3, and the item without an
		// id are not in the list.
		final String xml = "<magazine><items><item id=\"3\"><item id=\"9\"/></item></items>"
				+ "<section><item id=\"5\"/><item/></section></magazine>";
		assertEquals(java.util.Arrays.asList(3, 5), new IdListParser(new StringReader(xml)).parseIds());
	}
}
