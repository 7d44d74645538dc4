package com.telsator.webdialog;
// TEMP copy-only placeholder for the reader helper's class
public class WebDialogFragment extends android.support.v4.app.Fragment {
	public static WebDialogFragment show(android.content.Context c, String url, String tag, boolean b) { return new WebDialogFragment(); }
}
