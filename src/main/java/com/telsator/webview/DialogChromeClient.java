package com.telsator.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

import com.telsator.digimagsolution.R;
import static com.telsator.log.CustomObjectsReader.logDebug;

import java.net.URL;

public final class DialogChromeClient extends WebChromeClient
{
	
	/*******************************************************************************
	 * Members
	 ******************************************************************************/
	
	private Context context;
	
	
	
	/*******************************************************************************
	 * Methods
	 ******************************************************************************/
	
	public DialogChromeClient(final Context context)
	{
		this.context = context;
	}
	
    private java.lang.String getAlertTitle(final java.lang.String s)
    {
        java.lang.String s1 = "";
        if(s.startsWith("file://"))
            s1 = context.getString(R.string.webview_alert_title_localhost);
        else
        try
        {
            java.net.URL url = new URL(s);
            java.lang.String s2 = (new StringBuilder()).append(url.getProtocol()).append("://").append(url.getHost()).toString();
            s1 = context.getString(R.string.webview_alert_title, new java.lang.Object[] {
                s2
            });
        }
        catch(java.net.MalformedURLException malformedurlexception)
        {
            malformedurlexception.printStackTrace();
        }
        return s1;
    }

    @Override
    public final void onExceededDatabaseQuota(java.lang.String s, java.lang.String s1, long l, long l1, long l2, android.webkit.WebStorage.QuotaUpdater quotaupdater)
    {
        logDebug("DMWebChromeClient", "We exceeded the quota");
        quotaupdater.updateQuota(100000L);
    }

    @Override
    public final boolean onJsAlert(android.webkit.WebView webview, java.lang.String s, java.lang.String s1, android.webkit.JsResult jsresult)
    {
        new android.app.AlertDialog.Builder(webview.getContext())
					.setTitle(getAlertTitle(s))
					.setMessage(s1)
					.setPositiveButton(android.R.string.ok, new JsConfirmListener(jsresult))
					.setCancelable(false)
					.create()
					.show();
        return true;
    }
	
	
}
