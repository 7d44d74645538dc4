/*
 * Builds JSON-RPC 2.0 style response objects for the store and forwards purchase transactions.
 * Each static builder assembles a payload object and passes it to wrapResponse, which adds a fixed
 * id and version and nests the payload under "result". The builders catch their JSON exceptions,
 * log a debug message and return null instead of throwing. The instance side implements
 * TransactionCreator. Only the two-argument constructor assigns the connector that
 * createTransaction calls.
 */
package com.telsator.billing.store;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.telsator.billing.BillingResultListener;
import com.telsator.billing.google.TransactionCreator;
import com.telsator.communication.CdsConnector;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.subscription.SubscriptionManager;
import com.telsator.util.DisplayUtils;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON responses for the store and creates purchase transactions
 */
public final class StoreJsonBuilder implements TransactionCreator
{
	private CdsConnector service;
	private ReaderContext readerContext;

	
	public StoreJsonBuilder() {}
	
	public StoreJsonBuilder(final CdsConnector service, final ReaderContext readerContext)
	{
		this.service = service;
		this.readerContext = readerContext;
	}

	/**
	 * Builds a response without a result.
	 */
	public static JSONObject buildEmptyJson()
	{
		// Stays null if wrapResponse throws, so callers get null rather than an exception.
		JSONObject resultEmpty = null;
		try
		{
			JSONObject result = new JSONObject();
			// An empty payload still produces a "result" key holding {}, because wrapResponse only
			// omits the key for a null payload.
			resultEmpty = wrapResponse(result);
		}
		catch (JSONException e)
		{
			CustomObjectsReader.logDebug("DMHTMLStoreJSONBuilder", "Building empty JSON response failed!");
		}
		
		return resultEmpty;
	}

	/**
	 * @return <pre>
	 * { 
	 * 	"id": 1,
	 * 	"jsonrpc": "2.0",
	 * 	"result": { "issue": {....} }
	 * }
	 * </pre>
	 *
	 */
	public static JSONObject buildIssueJson(Issue currPuzzleIssue)
	{
		JSONObject resultJSON = null;
		ObjectMapper mapper = new ObjectMapper();

		try
		{
			// Jackson serializes the issue to a string, which is reparsed into an org.json object
			// so it can be nested under "issue". A failure in either library leaves resultJSON
			// null.
			String resultIssue = mapper.writeValueAsString(currPuzzleIssue);
			JSONObject issueJson = new JSONObject();
			issueJson.put("issue", new JSONObject(resultIssue));
			resultJSON = wrapResponse(issueJson);

		}
		catch (JsonGenerationException e)
		{
			CustomObjectsReader.logDebug("DMHTMLStoreJSONBuilder", "Building Issue Updated JSON failed!");
		}
		catch (JsonMappingException e)
		{
			CustomObjectsReader.logDebug("DMHTMLStoreJSONBuilder", "Building Issue Updated JSON failed!");
		}
		catch (IOException e)
		{
			CustomObjectsReader.logDebug("DMHTMLStoreJSONBuilder", "Building Issue Updated JSON failed!");
		}
		catch (JSONException e)
		{
			CustomObjectsReader.logDebug("DMHTMLStoreJSONBuilder", "Building Issue Updated JSON failed!");
		}

		return resultJSON;
	}

	/**
	 * <pre>
	 * {
	 * 	"loggedOn": ...,
	 *  	"username": ...,
	 *  	"password": ...,
	 *  	"keepSignedIn": ...
	 * }
	 * </pre>
	 */
	public static JSONObject buildLoginJson(SubscriptionManager _store)
	{
		JSONObject resultJSON = null;

		try
		{
			JSONObject loginObj = new JSONObject();
			loginObj.put("loggedOn", _store.hasCredentials());
			loginObj.put("username", _store.getEmail());
			loginObj.put("password", _store.getPassword());
			// If user has saved email then he is remembered
			loginObj.put("keepSignedIn", _store.hasSavedEmail());

			// Wrap
			resultJSON = wrapResponse(loginObj);
		}
		catch (JSONException e)
		{
			CustomObjectsReader.logDebug("DMHTMLStoreJSONBuilder", "Building Logged On JSON failed!");
		}
		return resultJSON;
	}

	/**
	 * <pre>
	 * { "settings":
	 * 	{ "device_name": ...,
	 * 	"device_id": ...,
	 * 	"default_to_gridview_in_store": true,
	 * 	"enable_filter": ...,
	 * 	"subscriptions": false,
	 * 	"orientation": 0 or 90,
	 * 	"switch_to_library_after_login":true,
	 * 	"userinterface_style": ["External","Market"],
	 * 	"user_locale": ...}
	 * 	}
	 * </pre>
	 */
	public static JSONObject buildSettingsJson(final ReaderContext _app)
	{
		JSONObject resultJSON = null;

		try
		{
			JSONObject resultSettings = new JSONObject();

			JSONObject settings = new JSONObject();

			StringBuilder deviceName = new StringBuilder();

			// The device name takes the form "Android <release>," followed by a density label,
			// e.g. "Android 4.4,hdpi".
			deviceName.append("Android ").append(Build.VERSION.RELEASE);

			deviceName.append(",");

			DisplayMetrics metrics = _app.getActivity().getResources().getDisplayMetrics();
			String densityStr = "";

			// Only low, medium and high densities map to a label. Any other densityDpi leaves the
			// label empty, so the name ends with the comma, e.g. "Android 4.4,".
			switch (metrics.densityDpi)
			{
				case DisplayMetrics.DENSITY_LOW:
					densityStr = "ldpi";
					break;

				case DisplayMetrics.DENSITY_MEDIUM:
					densityStr = "mdpi";
					break;

				case DisplayMetrics.DENSITY_HIGH:
					densityStr = "hdpi";
					break;
			}
			deviceName.append(densityStr);

			settings.put("device_name", deviceName.toString());

			settings.put("device_id", _app.getDeviceIdProvider().getDeviceId());
			settings.put("default_to_gridview_in_store", true);

			// The return value of getSettings is discarded; the filter flag is read through the
			// static SettingsPageView lookup.
			_app.getSettings();
			boolean ef = SettingsPageView.getBoolean(Setting.STORE_ENABLE_FILTER);
			settings.put("enable_filter", ef);

			settings.put("subscriptions", false);

			// Orientation in angles
			Activity activity = _app.getActivity();
			int orientation;
			// Orientation is reported in degrees: landscape gives 90, while portrait and any other
			// value give 0.
			if (DisplayUtils.getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE)
			{
				orientation = 90;
			}
			else if (DisplayUtils.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT)
			{
				orientation = 0;
			}
			else
			{
				orientation = 0;
			}
			settings.put("orientation", orientation);
			settings.put("switch_to_library_after_login", true);
			JSONArray styleList = new JSONArray();
			styleList.put("External");
			styleList.put("Market");
			settings.put("userinterface_style", styleList);

			// Assign the default locale to the user_locale variable
			String localeStr = Locale.getDefault() + "";
			// The locale is sent in Locale.toString form, e.g. "en_US".
			settings.put("user_locale", localeStr);

			resultSettings.put("settings", settings);

			resultJSON = wrapResponse(resultSettings);
		}
		catch (JSONException e)
		{
			CustomObjectsReader.logDebug("DMHTMLStoreJSONBuilder", "Building Settings JSON failed!");
		}

		return resultJSON;
	}

	/**
	 * This method builds the following JSON String on the fly:
	 * 
	 * <pre>
	 * {
	 * 	"id": 1,
	 * 	"jsonrpc": "2.0",
	 * 	"result": {
	 * 		"state": "online/offline",
	 * 		"type": "wifi/3G/cache"
	 * 	}
	 * }
	 * </pre>
	 */
	public static JSONObject buildConnectionJson(final ReaderContext readerContext, final String networkType)
	{
		JSONObject resultJSON = null;

		try
		{
			JSONObject connectionObj = new JSONObject();

			String state = "";
			String type = "";

			// When a network is available, the type comes from networkType: null gives "cache",
			// "WIFI" gives "wifi" and "MOBILE" gives "3G". Any other string leaves the type empty.
			// Offline always reports "cache".
			if (IssueCollector.isNetworkAvailable(readerContext.getActivity()))
			{
				state = "online";

				if (networkType == null)
				{
					type = "cache";
				}
				else if (networkType.equals("WIFI"))
				{
					type = "wifi";
				}
				else if (networkType.equals("MOBILE"))
				{
					type = "3G";
				}
			}
			else
			{
				state = "offline";
				type = "cache";
			}
			connectionObj.put("state", state);
			connectionObj.put("type", type);

			// Wrap
			resultJSON = wrapResponse(connectionObj);
		}
		catch (JSONException e)
		{
			CustomObjectsReader.logDebug("DMHTMLStoreJSONBuilder", "Building Has Connection JSON failed!");
		}

		return resultJSON;
	}

	/**
	 * This method builds the following JSON String on the fly:
	 * 
	 * <pre>
	 * { 
	 * 	"id": 1,
	 * 	"jsonrpc": "2.0",
	 * 	"result": {....}
	 * }
	 * </pre>
	 */
	public static JSONObject wrapResponse(JSONObject _results) throws JSONException
	{
		JSONObject resultObj = new JSONObject();
		// The id is always 1 and does not echo the id of the request being answered.
		resultObj.put("id", 1);
		resultObj.put("jsonrpc", "2.0");
		// A null payload omits "result" entirely, which differs from buildEmptyJson's empty
		// object.
		if (_results != null)
		{
			resultObj.put("result", _results);
		}
		return resultObj;
	}

	@Override
	public final void createTransaction(final String appId, final String issueId, final String purchaseToken,
			final String sku, final long issueTypeId, final BillingResultListener listener)
	{
		// The sku is the product id that the callback later hands to the listener, reported as
		// false on an RPC error and true on success.
		service.createTransaction(appId, issueId, purchaseToken, sku, issueTypeId, new PurchaseRequestCallback(sku,
				listener));
	}
}
