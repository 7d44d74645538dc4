/*
 * Loads the analytics modules named in a configuration file, creates them by reflection and
 * forwards each typed analytics event to every module that accepted initialization.
 * initializeModules must run once before any event reaches a module, because until then the module
 * list is empty and each fire method only logs. Each fire method logs the parameters' toString,
 * then calls fireEvent on each registered module in list order with a fixed event-name string, so
 * modules dispatch on that string rather than on the method called. Modules get this manager
 * through AnalyticsManagerInterface and can remove themselves with unregisterModule.
 */
package com.telsator.analytics;

import com.telsator.apis.analytics.AnalyticsManagerInterface;
import com.telsator.apis.analytics.AnalyticsModuleInterface;
import com.telsator.apis.analytics.parameters.AppActivateParameters;
import com.telsator.apis.analytics.parameters.AppDeactivateParameters;
import com.telsator.apis.analytics.parameters.AppExitParameters;
import com.telsator.apis.analytics.parameters.AppLaunchParameters;
import com.telsator.apis.analytics.parameters.HitDownloadIssueParameters;
import com.telsator.apis.analytics.parameters.HitDownloadReadyForReadingParameters;
import com.telsator.apis.analytics.parameters.HitExistingSubscriberParameters;
import com.telsator.apis.analytics.parameters.HitHotspotOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaCloseParameters;
import com.telsator.apis.analytics.parameters.HitMediaEndParameters;
import com.telsator.apis.analytics.parameters.HitMediaOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaPlayParameters;
import com.telsator.apis.analytics.parameters.HitPauseDownloadParameters;
import com.telsator.apis.analytics.parameters.HitResumeDownloadParameters;
import com.telsator.apis.analytics.parameters.HitSlideForSlideShowOnPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitFreePreviewPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToLibraryParameters;
import com.telsator.apis.analytics.parameters.HitVisitToNewsFeedParameters;
import com.telsator.apis.analytics.parameters.HitVisitToPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToStoreLandingPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToURLParameters;
import com.telsator.log.CustomObjectsReader;
import com.telsator.repositories.AppComponents;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Manages the analytics events. It is responsible to fire analytics events to all registered analytics modules.
 */
public class AnalyticsManager implements AnalyticsManagerInterface {

	/**
	 * Package-private so ModuleConfigReader can reach the asset loader through it; it also
	 * supplies the Application used both for module directories and as the modules' Context.
	 */
	AppComponents repository;

	/**
	 * Holds only modules whose initialize returned true, in the order they were loaded, and that
	 * order is the order in which every event is delivered.
	 */
	private List<AnalyticsModuleInterface> modules = new LinkedList<AnalyticsModuleInterface>();
	/**
	 * Set at the end of initializeModules even when no configuration was found, so a second call
	 * always throws.
	 */
	private boolean initialized = false;

	public AnalyticsManager(AppComponents repository) {
		this.repository = repository;
	}

	/**
	 * Gets the modules to be initialized from a configuration file and initializes them by reflection.
	 * Adds them to the list of modules to be notified in case of analytics events.
	 *
	 * Modules that cannot be loaded or instantiated are skipped, as are modules whose initialization fails.
	 *
	 * @throws UnsupportedOperationException if it has already been called successfully.
	 */
	public final void initializeModules() {
		// Prevents loading the modules twice, which would register a second instance of each and
		// deliver every event twice.
		if (this.initialized) {
			throw new UnsupportedOperationException(
					"Unsupported operation: initializeModules() called more than once.");
		}

		// Module classes are resolved through this class's own loader, so they must be on the
		// application's classpath.
		ClassLoader cl = AnalyticsManager.class.getClassLoader();
		// Null when the configuration file could not be loaded; otherwise each key is a class name
		// and each value its parameter map, which the reader never leaves null.
		Map<String, Map<String, String>> items = new ModuleConfigReader(this).readModules();
		if (items != null) {
			// Iteration follows HashMap key order, not the order of entries in the configuration
			// file; a class listed twice appears only once, with the parameters of its last entry.
			for (String itemName : items.keySet()) {
				try {
					CustomObjectsReader.logDebug("AnalyticsManager", "Loading module: " + itemName);
					// Needs an accessible no-argument constructor; a class that does not implement
					// AnalyticsModuleInterface fails the cast with a ClassCastException, which the
					// RuntimeException handler below catches.
					AnalyticsModuleInterface item = (AnalyticsModuleInterface) cl.loadClass(
							itemName).newInstance();

					// The module gets its own copy, so changes it makes to its arguments do not
					// alter the map returned by the reader.
					HashMap<String, String> p = new HashMap<String, String>();
					p.putAll(items.get(itemName));

					// getExternalFilesDir returns null when shared storage is unavailable, and the
					// internal files directory is used instead.
					File filesDirectory = repository.getApplication().getExternalFilesDir(null);
					// Example: for a class named a.b.Tracker and a files directory /data/x, the
					// path becomes /data/x/analytic_modules/a.b.Tracker.
					String moduleDirectoryPath = (filesDirectory != null ? filesDirectory : repository.getApplication().getFilesDir()).getPath()
							+ File.separator + "analytic_modules" + File.separator + itemName;
					File moduleDirectory = new File(moduleDirectoryPath);
					// The directory is created before initialize runs and stays in place even if
					// the module then declines or throws.
					if (!moduleDirectory.exists()) {
						moduleDirectory.mkdirs();
					}

					// Passing this lets the module unregister itself later. A false return leaves
					// the instance out of the list. An exception thrown from initialize is caught
					// below in the same way as a loading failure.
					if (item.initialize(p, repository.getApplication(), moduleDirectoryPath, this)) {
						modules.add(item);
					}
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					// Covers the failed cast and exceptions thrown by a module's own initialize,
					// so a RuntimeException from one module does not stop the rest from loading.
					e.printStackTrace();
				}
			}
		}

		this.initialized = true;
	}

	/**
	 * Like every fire method below, this logs first, so a null p throws NullPointerException
	 * before any module is notified. Delivery is synchronous, and an exception from one module's
	 * fireEvent keeps the remaining modules from receiving the event.
	 */
	public final void fireAppActivate(AppActivateParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("appActivate", p);
		}
	}

	public final void fireAppDeactivate(AppDeactivateParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("appDeactivate", p);
		}
	}

	public final void fireAppExit(AppExitParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("appExit", p);
		}
	}

	public final void fireAppLaunch(AppLaunchParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("appLaunch", p);
		}
	}

	public final void fireHitDownloadIssue(HitDownloadIssueParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitDownloadIssue", p);
		}
	}

	public final void fireHitDownloadReadyForReading(HitDownloadReadyForReadingParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitDownloadReadyForReading", p);
		}
	}

	public final void fireHitExistingSubscriber(HitExistingSubscriberParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitExistingSubscriber", p);
		}
	}

	public final void fireHitHotspotOpen(HitHotspotOpenParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			// The event name here is hotspotOpen, without the hit prefix of the method name; the
			// four media events below use the same form, so modules must match these exact
			// strings.
			a.fireEvent("hotspotOpen", p);
		}
	}

	public final void fireHitMediaClose(HitMediaCloseParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("mediaClose", p);
		}
	}

	public final void fireHitMediaEnd(HitMediaEndParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("mediaEnd", p);
		}
	}

	public final void fireHitMediaOpen(HitMediaOpenParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("mediaOpen", p);
		}
	}

	public final void fireHitMediaPlay(HitMediaPlayParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("mediaPlay", p);
		}
	}

	public final void fireHitPauseDownload(HitPauseDownloadParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitPauseDownload", p);
		}
	}

	public final void fireHitResumeDownload(HitResumeDownloadParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitResumeDownload", p);
		}
	}

	public final void fireHitSlideForSlideShowOnPage(HitSlideForSlideShowOnPageParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitSlideForSlideShowOnPage", p);
		}
	}

	public final void fireHitVisitFreePreviewPage(HitVisitFreePreviewPageParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitVisitFreePreviewPage", p);
		}
	}

	public final void fireHitVisitToLibrary(HitVisitToLibraryParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitVisitToLibrary", p);
		}
	}

	public final void fireHitVisitToNewsFeed(HitVisitToNewsFeedParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitVisitToNewsFeed", p);
		}
	}

	public final void fireHitVisitToPage(HitVisitToPageParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitVisitToPage", p);
		}
	}

	public final void fireHitVisitToStoreLandingPage(HitVisitToStoreLandingPageParameters p) {
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitVisitToStoreLandingPage", p);
		}
	}

	public final void fireHitVisitToURL(HitVisitToURLParameters p) {
		// Modules see only the name string and the parameter object, so each new event type needs
		// its own method with a distinct string.
		CustomObjectsReader.logDebug("AnalyticsManager", p.toString());

		// fire event to all modules
		for (AnalyticsModuleInterface a : this.modules) {
			a.fireEvent("hitVisitToURL", p);
		}
	}

	@Override
	public void unregisterModule(AnalyticsModuleInterface analyticsModule) {
		// Matches by equals and removes the first equal entry; for a module that is not
		// registered, nothing changes.
		if (this.modules.contains(analyticsModule)) {
			this.modules.remove(analyticsModule);
		}
	}
}
