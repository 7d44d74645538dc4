package com.telsator.store;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import com.telsator.log.CustomObjectsReader;

/**
 * Storecall is a helper object which contains properties which are used for communication between
 * webview and the store client. Properties are parsed from the call url - host, action and callback.
 */
public final class StoreCall {

    /**
     * Call recipient - can be usually 'issues', eg available issues or
     * 'subscriptions' - all subscribable issues.
     */
    public String host;
    /**
     * Name of the action to be performed, eg the link for 'open' or get for retrieving new
     * available issues.
     */
    public String action;
    /**
     * Callback performed with the result of executing the provided value.
     */
    public String callback;

    /**
     * Set of additional parameters values.
     */
    public ArrayList<String> parameters;

    /**
     * Creates an empty call.
     */
    public StoreCall() {
    }

    /**
     * Instantiates an object by parsing a string url - initiator for several operations, eg
     * retrieving the configuration or a list of issues available.
     *
     * @param url - String representation of the url to be parsed.
     */
    StoreCall(String url) {

        host = "";
        parameters = new ArrayList<String>();
        if (url.startsWith("ww://")) {
            try {
                CustomObjectsReader.logDebug("StoreCallParser", "url=[" + url + "]");
                // The scheme is swapped to http because java.net.URL rejects unknown protocols
                // with MalformedURLException.
                URL theUrl = new URL(url.replaceFirst("ww://", "http://"));
                host = theUrl.getHost();
                String path = theUrl.getPath().replaceFirst("^/", "");
                // The callback is read from the original url's "callb" query parameter. It is null
                // when that parameter is absent.
                callback = queryParam("callb", url);
                if (host.equals("open")) {
                    // For "open" the whole path, slashes included, is kept as the action because
                    // it is the url to open.
                    action = path;
                } else if (host.equals("analytics")) {
                    String[] dir = path.split("/");
                    action = dir[0];
                    try {
                        // Analytics parameters are the query values other than callb, in query
                        // order, with their names dropped. If the URI fails to parse, the action
                        // is still set but parameters stay empty.
                        List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), (String) null);
                        for (NameValuePair nameValuePair : params) {
                            if (!nameValuePair.getName().equals("callb")) {
                                parameters.add(nameValuePair.getValue());
                                CustomObjectsReader.logDebug("StoreCallParser",
                                        "parameter " + nameValuePair.getName() + ": " + nameValuePair.getValue());
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    String[] dir = path.split("/");
                    // Splitting an empty path yields [""], so an empty path produces action "" and
                    // no parameters.
                    if (dir.length > 0) {
                        action = dir[0];
                        CustomObjectsReader.logDebug("StoreCallParser", "call=[" + host + "], action=[" + action + "], callback=[" + callback + "]");
                        // skip action
                        for (int i = 1; i < dir.length; i++) {
                            parameters.add(dir[i]);
                            // Parameters start at dir[1], so parameter #i is stored at index i-1.
                            CustomObjectsReader.logDebug("StoreCallParser", "parameter #" + i + ": " + parameters.get(i-1));
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // The exception can only come from new URL, so host is still "" and the call is
                // ignored by the dispatcher.
                CustomObjectsReader.logDebug("StoreCallParser", "Unable to parse url " + e);
            }
        }
    }

    /**
     * Gets the parameters passed in the url.
     *
     * @param param parameter queriedin the url.
     * @param url   url containing parameters.
     * @return value of the parameter queried.
     */
    private static String queryParam(String param, String url) {
        String result = null;
        try {
            // The first matching name wins. The result is null when the name is absent or the url
            // is not a valid URI.
            List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), (String) null);
            for (NameValuePair nameValuePair : params) {
                if (nameValuePair.getName().equals(param)) {
                    result = nameValuePair.getValue();
                    break;
                }
            }
        } catch (URISyntaxException e) { // NOPMD
            // Empty
        }
        return result;

    }
}
