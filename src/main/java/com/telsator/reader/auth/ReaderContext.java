package com.telsator.reader.auth;

import android.app.Activity;
import android.content.Context;

import com.telsator.analytics.AnalyticsManager;
import com.telsator.communication.CdsConnector;
import com.telsator.database.IssueDatabase;
import com.telsator.device.DeviceId;
import com.telsator.downloads.queue.DownloadQueue;
import com.telsator.downloads.queue.IssueDownloadManager;
import com.telsator.events.EventBus;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.issuedownload.IssueDownloadRegistrar;
import com.telsator.log.SettingsPageView;
import com.telsator.publisher.settings.DigiMagKioskSettings;
import com.telsator.repositories.AppComponents;
import com.telsator.repositories.PersistentStorage;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.subscription.SubscriptionManager;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.pages.IssueNavigator;

import java.io.InputStream;

/**
 * Controller of an activity: creates and hands out the services that the
 * screens reach (server connector, issue database and collection, downloads,
 * subscription, events).
 */
public final class ReaderContext {

	private final AppComponents repository;
	private final Activity activity;
	private final EventBus eventBus = new EventBus();
	private CdsConnector cdsConnector;
	private IssueDatabase issueDatabase;
	private IssueCollector issueCollector;
	private IssueDownloadManager issueDownloadManager;
	private SubscriptionManager subscriptionManager;

	public ReaderContext(final AppComponents repository, final Activity activity) {
		this.repository = repository;
		this.activity = activity;
	}

	public final Context getContext() {
		return activity;
	}

	public final Activity getActivity() {
		return activity;
	}

	public final AppComponents getRepository() {
		return repository;
	}

	public final SettingsPageView getSettings() {
		return repository.getSettings();
	}

	public final AnalyticsManager getAnalytics() {
		return repository.getAnalyticsManager();
	}

	public final ExternalResourceManager getImageLoader() {
		return repository.getAssetLoader();
	}

	public final DownloadQueue getDownloadQueue() {
		return repository.getDownloadQueue();
	}

	public final DeviceId getDeviceIdProvider() {
		return repository.getDeviceIdProvider();
	}

	public final PersistentStorage getPersistentStorage() {
		return repository.getPersistentStorage();
	}

	public final EventBus getEventBus() {
		return eventBus;
	}

	/**
	 * Services are created lazily, and synchronized so each context holds one instance of each.
	 */
	public final synchronized CdsConnector getCdsConnector() {
		if (cdsConnector == null) {
			cdsConnector = new CdsConnector(this, DigiMagKioskSettings.DigiMag_CdsServerUrl);
		}
		return cdsConnector;
	}

	public final synchronized IssueDatabase getIssueDatabase() {
		if (issueDatabase == null) {
			issueDatabase = new IssueDatabase(activity.getApplicationContext(), getPersistentStorage());
		}
		return issueDatabase;
	}

	public final synchronized SubscriptionManager getSubscriptionManager() {
		if (subscriptionManager == null) {
			subscriptionManager = new SubscriptionManager(this);
		}
		return subscriptionManager;
	}

	public final synchronized IssueCollector getIssueCollector() {
		if (issueCollector == null) {
			// Creates the database and connector too if they do not exist yet.
			issueCollector = new IssueCollector(this, getIssueDatabase(), getCdsConnector());
		}
		return issueCollector;
	}

	public final synchronized IssueDownloadManager getIssueDownloadManager() {
		if (issueDownloadManager == null) {
			issueDownloadManager = new IssueDownloadManager(activity.getApplicationContext(), getIssueDatabase(),
					getDownloadQueue(), getCdsConnector(), new IssueDownloadRegistrar(this), getPersistentStorage());
		}
		return issueDownloadManager;
	}

	/**
	 * Releases what this controller holds.
	 */
	public final synchronized void release() {
		// Closes the database and drops the collector and download manager. The connector and
		// subscription manager are kept, so later getters build a new database, collector and
		// manager around the same connector.
		if (issueDatabase != null) {
			issueDatabase.close();
			issueDatabase = null;
		}
		issueCollector = null;
		issueDownloadManager = null;
	}

	// ---- magazine.xml parsing ----

	/**
	 * Reads an issue's magazine.xml; relative URLs in it are taken relative to issuePath.
	 *
	 * @return The issue, or null if the file can not be read or holds no article.
	 */
	public static IssueNavigator load(final InputStream in, final IssueManager reader, final String issuePath) {
		// The base gets a trailing "/" so resolveUrl can append relative paths; IssueNavigator
		// gets issuePath unchanged.
		final MagazineHandler handler = new MagazineHandler(reader, issuePath.endsWith("/") ? issuePath : issuePath + "/");
		try {
			new ElementParser().parse(in, handler);
		} catch (final Exception e) {
			CustomObjectsReader.logDebug("ReaderContext", "Can not read magazine.xml: " + e);
			return null;
		}
		return handler.articles.isEmpty() ? null : new IssueNavigator(reader, issuePath, handler.articles);
	}

	/**
	 * Resolves a URL of magazine.xml: one with a scheme, or an absolute path, stays as is;
	 * any other is relative to baseUrl.
	 */
	public static String resolveUrl(final String baseUrl, final String text) {
		final String url = text.trim();
		if (url.length() == 0 || url.startsWith("/") || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			return url;
		}
		return baseUrl + url;
	}

	/** The number in text, 0 if there is none. */
	public static int parseInt(final String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (final RuntimeException e) {
			return 0;
		}
	}
}
