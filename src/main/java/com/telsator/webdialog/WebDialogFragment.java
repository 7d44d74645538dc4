package com.telsator.webdialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a URL in a web view: as a dialog, or as a fragment that the caller adds to its layout.
 */
public class WebDialogFragment extends DialogFragment {

	private WebView webView;

	/**
	 * Creates the fragment for the URL; shows it as a dialog under the tag when asDialog is set.
	 */
	public static WebDialogFragment show(Context context, String url, String tag, boolean asDialog) {
		WebDialogFragment fragment = new WebDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		fragment.setArguments(arguments);
		if (asDialog) {
			// The context must be a FragmentActivity when asDialog is true. Otherwise the fragment
			// is only created, and the caller adds it.
			fragment.show(((FragmentActivity) context).getSupportFragmentManager(), tag);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		// With a WebViewClient set, links load inside this web view and not in an external
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new WebDownloadListener(getActivity()));
		// Saved state wins over the arguments, so a recreated fragment shows the page the user
		// went to.
		webView.loadUrl((savedInstanceState != null ? savedInstanceState : getArguments()).getString("url"));
		return webView;
	}

	/** Keeps the page shown, so that the fragment created from this state shows it again. */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// webView is null if no view was created, and getUrl is null before a page loads. Both
		// fall back to the argument.
		outState.putString("url", webView != null && webView.getUrl() != null ? webView.getUrl() : getArguments().getString("url"));
	}
}
