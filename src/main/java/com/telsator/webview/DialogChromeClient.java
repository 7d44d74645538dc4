/*
 * Shows JavaScript alert() calls as native, non-cancelable Android dialogs, titled with the page's
 * origin. It also raises a page's web database quota to a fixed size when the quota is exceeded.
 * Pressing OK hands the JsResult to JsConfirmListener, which confirms it.
 */
package com.telsator.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.telsator.digimagsolution.R;
import static com.telsator.log.CustomObjectsReader.logDebug;

import java.net.MalformedURLException;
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
	
    private String getAlertTitle(final String pageUrl)
    {
        // Stays empty when the URL cannot be parsed.
        String title = "";
        // Local file pages have no host, so they get a fixed title.
        if(pageUrl.startsWith("file://"))
            title = context.getString(R.string.webview_alert_title_localhost);
        else
        try
        {
            URL url = new URL(pageUrl);
            // Keeps only the scheme and host and drops any port, path and query.
            String origin = url.getProtocol() + "://" + url.getHost();
            title = context.getString(R.string.webview_alert_title, origin);
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
        logDebug("DMWebChromeClient", "We exceeded the quota");
        // Grants a fixed 100000 bytes, whatever estimatedDatabaseSize asks for.
        quotaUpdater.updateQuota(100000L);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        // Because the dialog cannot be cancelled, OK is the only way out, so the JsResult is
        // always confirmed.
        new AlertDialog.Builder(view.getContext())
					.setTitle(getAlertTitle(url))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new JsConfirmListener(result))
					.setCancelable(false)
					.create()
					.show();
        // Returning true tells WebView that this dialog handles the alert, so it shows none of its
        // own.
        return true;
    }
	
	
}
