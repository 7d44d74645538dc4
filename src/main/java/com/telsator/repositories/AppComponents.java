/*
 * Hands out the application-scope services built around one Application. The asset loader,
 * download queue and device id are cached only through weak references, so each getter rebuilds
 * its object once the old one has been collected. Settings and persistent storage are created on
 * first request and then kept for the life of this object. The analytics manager and toolbar
 * dispatcher are built once in the constructor.
 */
package com.telsator.repositories;

import android.app.Application;

import com.telsator.analytics.AnalyticsManager;
import com.telsator.device.DeviceId;
import com.telsator.downloads.managers.DownloadManager;
import com.telsator.downloads.queue.DownloadQueue;
import com.telsator.events.FlagDispatcher;
import com.telsator.log.SettingsPageView;
import com.telsator.resources.ExternalResourceManager;

import java.lang.ref.WeakReference;

/**
 * Container of all classes to use during the Application lifetime.
 */
public class AppComponents {

    // singleton instances of app-scope instances.
    private WeakReference<ExternalResourceManager> assetLoaderRef = null;
    /**
     * Like assetLoaderRef, these stay null until the matching getter first runs, and may later
     * point to a collected object.
     */
    private WeakReference<DownloadQueue> downloadQueueRef = null;
    private WeakReference<DeviceId> deviceIdRef = null;
    /**
     * Held strongly, unlike the weak references above, so every call returns the same instance
     * once it is created.
     */
    private PersistentStorage persistentStorage = null;

    private SettingsPageView settings = null;
    private final Application application;
    private AnalyticsManager analyticsManager = null;
    private FlagDispatcher toolbarDispatcher = null;

    /**
     * Constructor.
     *
     * @param application instance that owns this AppComponents instance.
     */
    public AppComponents(Application application) {
        this.application = application;
        // Receives this before toolbarDispatcher is assigned, so getToolbarDispatcher returns null
        // if the manager calls it during its own construction.
        this.analyticsManager = new AnalyticsManager(this);
        this.toolbarDispatcher = new FlagDispatcher();
    }

    /**
     * @return the asset loader instance for the current application context.
     */
    public final ExternalResourceManager getAssetLoader() {
        // Reading the reference into a local keeps a strong hold, so the object cannot be
        // collected between the null check and the return.
        ExternalResourceManager instance = null;
        if (this.assetLoaderRef != null) {
            instance = this.assetLoaderRef.get();
        }
        if (instance == null) {
            instance = new ExternalResourceManager(this.application.getAssets());
            this.assetLoaderRef = new WeakReference<ExternalResourceManager>(instance);
        }
        return instance;
    }

    /**
     * @return the settings for the current application context.
     */
    public final SettingsPageView getSettings() {
        if (this.settings == null) {
            // Built once from whatever asset loader is current; the settings then keep that loader
            // reachable through their own reference.
            this.settings = new SettingsPageView(this.getAssetLoader());
        }
        return this.settings;
    }

    /**
     * @return the download queue instance for the current application context.
     */
    public final DownloadQueue getDownloadQueue() {
        DownloadQueue instance = null;
        if (this.downloadQueueRef != null) {
            instance = this.downloadQueueRef.get();
        }
        if (instance == null) {
            // A rebuild also creates a fresh DownloadManager, so nothing from a collected queue
            // carries over to the new one.
            instance = new DownloadQueue(new DownloadManager(this.application));
            this.downloadQueueRef = new WeakReference<DownloadQueue>(instance);
        }
        return instance;
    }

    public final DeviceId getDeviceIdProvider() {
        DeviceId instance = null;
        if (this.deviceIdRef != null) {
            instance = this.deviceIdRef.get();
        }
        if (instance == null) {
            instance = new DeviceId(this.application);
            this.deviceIdRef = new WeakReference<DeviceId>(instance);
        }
        return instance;
    }

    public final PersistentStorage getPersistentStorage() {
        if (this.persistentStorage == null) {
            this.persistentStorage = new PersistentStorage();
        }
        return this.persistentStorage;
    }

    public final AnalyticsManager getAnalyticsManager() {
        return this.analyticsManager;
    }

    public final Application getApplication() {
        return this.application;
    }

    public final FlagDispatcher getToolbarDispatcher() {
        return this.toolbarDispatcher;
    }

}
