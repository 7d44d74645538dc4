package com.telsator.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmListener implements DialogInterface.OnClickListener
{
	
	
	/*******************************************************************************
	 * Members
	 ******************************************************************************/
	
	private JsResult accepted = null;
	
	
	
	/*******************************************************************************
	 * Methods
	 ******************************************************************************/
	
	JsConfirmListener(final JsResult jsResult)
	{
		accepted = jsResult;
	}
	
	
	@Override
	public final void onClick(final DialogInterface anInterface, final int aWhich)
	{
		// Doesn't matter what the result is -- accept it
		accepted.confirm();
	}
	
		
}
