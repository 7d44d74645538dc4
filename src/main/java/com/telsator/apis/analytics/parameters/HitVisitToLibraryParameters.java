package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitVisitToLibraryParameters implements EventParameters {

	@Override
	public String toString() {
		return "HitVisitToLibraryParameters";
	}
}
