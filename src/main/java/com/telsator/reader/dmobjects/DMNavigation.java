/*
 * Adapter handed to external custom objects so they can jump to an article and page through the
 * reader controller, which receives null as the third argument.
 */
package com.telsator.reader.dmobjects;

import com.telsator.apis.reader.dmobjects.DMNavigationInterface;
import com.telsator.reader.pages.SizeListener;

final class DMNavigation implements DMNavigationInterface {

	private SizeListener reader;

	public DMNavigation(final SizeListener reader) {
		this.reader = reader;
	}

	@Override
	public final void gotoPage(final int article, final int page) {
		this.reader.gotoPage(article, page, null);
	}

}
