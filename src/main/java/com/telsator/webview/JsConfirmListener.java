/*
 * Dialog click listener that confirms the JsResult of a JavaScript alert shown by
 * DialogChromeClient, so the page can continue.
 */
package com.telsator.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmListener implements DialogInterface.OnClickListener
{
	
	
	/*******************************************************************************
	 * Members
	 ******************************************************************************/
	
	private JsResult jsResult = null;
	
	
	
	/*******************************************************************************
	 * Methods
	 ******************************************************************************/
	
	JsConfirmListener(final JsResult jsResult)
	{
		this.jsResult = jsResult;
	}
	
	
	/**
	 * The page waits for the confirm call, whichever button index is passed.
	 */
	@Override
	public final void onClick(final DialogInterface anInterface, final int aWhich)
	{
		// Doesn't matter what the result is -- accept it
		jsResult.confirm();
	}
	
		
}
