package com.telsator.reader.pages;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * An article (item) of an issue: its texts and its portrait and landscape pages.
 */
public final class Article {

	private final int id;
	String title = "";
	String section = "";
	String caption = "";
	String description = "";
	String intent = "";
	final List<PageItem> portraitPages = new ArrayList<PageItem>();
	final List<PageItem> landscapePages = new ArrayList<PageItem>();
	boolean landscape;
	int pageNumber;

	public Article(int id) {
		this.id = id;
	}

	/** MD5 of the text, as lower case hex. */
	public static String hash(String text) {
		try {
			StringBuilder result = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The pages of the current orientation (the other orientation's if it has none). */
	public List<PageItem> getPages() {
		return (landscape && !landscapePages.isEmpty()) || portraitPages.isEmpty() ? landscapePages : portraitPages;
	}

	public List<PageItem> getLandscapePages() {
		return landscapePages;
	}

	public List<PageItem> getPortraitPages() {
		return portraitPages;
	}

	public PageItem getPage(int index) {
		return getPages().get(index);
	}

	/** The thumb of the first landscape page (portrait if there is none). */
	public PageItem getLandscapeThumb() {
		return landscapePages.isEmpty() ? portraitPages.get(0) : landscapePages.get(0);
	}

	/** The thumb of the first portrait page (landscape if there is none). */
	public PageItem getPortraitThumb() {
		return portraitPages.isEmpty() ? landscapePages.get(0) : portraitPages.get(0);
	}

	public int getPageCount() {
		return getPages().size();
	}

	/** Number (1-based) of the article's first page in the issue. */
	public int getPageNumber() {
		return pageNumber;
	}

	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	public String getSection() {
		return section;
	}

	public String getPageName() {
		return title;
	}

	String getIntent() {
		return intent;
	}

	/** Setter used while parsing magazine.xml; name is the element name. */
	public void setText(String name, String text) {
		if (name.equals("title")) {
			title = text;
		} else if (name.equals("section")) {
			section = text;
		} else if (name.equals("caption")) {
			caption = text;
		} else if (name.equals("description")) {
			description = text;
		} else if (name.equals("intent")) {
			intent = text;
		}
	}
}
