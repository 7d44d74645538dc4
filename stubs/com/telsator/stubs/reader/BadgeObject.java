/*
 * Stand-in for a publisher's custom object plug-in (outside code, named in assets/DMCustomObjects.plist):
 * shows its configuration text as a label.
 */
package com.telsator.stubs.reader;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telsator.apis.reader.dmobjects.DMNavigationInterface;
import com.telsator.apis.reader.dmobjects.ExternalDMObjectInterface;

public class BadgeObject implements ExternalDMObjectInterface {

	private String config;

	@Override
	public View getView(Context context) {
		TextView label = new TextView(context);
		label.setText(config);
		return label;
	}

	@Override
	public void initialize(Context context, String containerName, String config, DMNavigationInterface navigation) {
		this.config = config;
	}

	@Override
	public void onPageLoad() {
	}

	@Override
	public void onPageUnload() {
	}

	@Override
	public void onPageDisappearing(View view) {
	}

	@Override
	public void onPageDisappearingStopped(View view) {
	}

	@Override
	public void onViewDestroyed(View view) {
	}
}
